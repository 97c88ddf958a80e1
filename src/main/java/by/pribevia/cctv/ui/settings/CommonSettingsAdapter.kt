/*
 * Binds each string of list to an inflated item_extra row and reports taps through the function
 * given to setOnClick, passing the row's adapter position.
 */
package by.pribevia.cctv.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

/**
 * Rows of the settings screen; a tap reports the row's position.
 */
class CommonSettingsAdapter(val list: ArrayList<String>) : RecyclerView.Adapter<CommonSettingsAdapter.ViewHolder>() {

    /**
     * The click listener reads this field when a tap happens, so calling setOnClick after rows are
     * bound still takes effect.
     */
    private var onClick: ((Int) -> Unit)? = null

    fun setOnClick(action: (Int) -> Unit) {
        onClick = action
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_extra, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(list[position])

    override fun getItemCount() = list.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(name: String) {
            itemView.findViewById<LocalizedTextView>(R.id.tv_item).text = name
            // adapterPosition is read at tap time, so it follows moves made after binding; while a
            // row is being removed it can be RecyclerView.NO_POSITION (-1).
            itemView.setSafeOnClickListener { onClick?.invoke(adapterPosition) }
        }
    }
}
