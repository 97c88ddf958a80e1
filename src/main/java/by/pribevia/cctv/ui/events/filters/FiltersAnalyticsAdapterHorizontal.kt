/*
 * Shows the chosen analytic filters as a horizontal row of chips, each with a close icon. The
 * adapter works directly on the list it is given, so removals are visible to the caller. A close
 * tap removes the chip, animates the removal, then reports the item's type name and id (0 when the
 * id is null) through onClickClose.
 */
package by.pribevia.cctv.ui.events.filters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import com.sysanex.aipixmobilesdk.models.EventType

class FiltersAnalyticsAdapterHorizontal(
        internal val list: ArrayList<EventType>
) : RecyclerView.Adapter<FiltersAnalyticsAdapterHorizontal.ViewHolder>() {

    var onClickClose: ((String, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_filters_analytics_horizontal,
                            parent, false
                    )
            ).apply {
                // The handler is copied when the holder is created, so onClickClose must be set
                // before the list is first laid out. Later changes do not reach existing holders.
                onClickClose = this@FiltersAnalyticsAdapterHorizontal.onClickClose
            }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.bind(list[position])
        } catch (ex: Exception) {
            ex.message
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * Each position is its own view type, so holders are never recycled between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var onClickClose: ((String, Int) -> Unit)? = null

        fun bind(item: EventType) {
            itemView.findViewById<ImageView>(R.id.icCloseItem).setSafeOnClickListener {
                // The position is read at click time, so it stays correct after earlier chips were
                // removed. The reported item is the one captured at bind.
                list.removeAt(absoluteAdapterPosition)
                notifyItemRemoved(absoluteAdapterPosition)
                onClickClose?.invoke(item.typeName(), item.id ?: 0)
            }

            // The title is read from the list at the holder's current position, not from the item
            // parameter.
            itemView.findViewById<AppCompatTextView>(R.id.itemTypesAnalytics).text =
                    list[absoluteAdapterPosition].typeTitle()

        }

    }
}
