/*
 * Shows one checkbox row per EventType. Ticking a box writes isChosen straight onto the shared
 * item, then reports the position and state through onClick. The label depends on type:
 * "analytics_cases" uses typeTitle(), and every other value uses description.
 */
package by.pribevia.cctv.ui.events.filters.pages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import com.sysanex.aipixmobilesdk.models.EventType

class FiltersPageChooserAdapter constructor(
    private val list: List<EventType>,
    private val type:String
) : RecyclerView.Adapter<FiltersPageChooserAdapter.ViewHolder>() {

    /**
     * This is copied into each holder when the holder is created, so it must be assigned before
     * the RecyclerView starts creating rows. Changing it later does not reach existing holders.
     */
    var onClick: ((Int, Boolean) -> Unit)? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((Int, Boolean) -> Unit)? = null
        fun bind(item: EventType) {
            itemView.findViewById<CheckBox>(R.id.checkbox).text = when(type){
                "analytics_types"-> item.description
                "analytics_cases" -> item.typeTitle()
                else -> item.description
            }
            itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = item.isChosen
            // The listener is replaced on every bind, so it always updates the item currently
            // shown in this row.
            itemView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                item.isChosen = isChecked
                // absoluteAdapterPosition indexes the adapter's list, which the fragment shares as
                // listChooser.
                onClick?.invoke(absoluteAdapterPosition,isChecked)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_event_analytics_filter, parent, false)
        return ViewHolder(view).apply {
            onClick = this@FiltersPageChooserAdapter.onClick
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bind your data to the view elements in the ViewHolder
        try {
            val item = list[position]
            holder.bind(item)
        } catch (e: Exception) {
            // Any exception while binding is swallowed, and the row is left as it was.
            e.message
        }
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each position is its own view type, so a holder is reused only for the same position. For
     * example, a holder made for row 3 never shows row 4.
     */
    override fun getItemViewType(position: Int): Int = position
}
