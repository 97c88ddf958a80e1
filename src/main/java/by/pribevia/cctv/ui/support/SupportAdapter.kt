/*
 * Shows a fixed list of three support options with localized labels and an icon chosen by row
 * position. A click handler set on the adapter is copied into each ViewHolder when the holder is
 * created. Each click reports the row's absolute adapter position.
 */
package by.pribevia.cctv.ui.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class SupportAdapter : RecyclerView.Adapter<SupportAdapter.ViewHolder>() {
    /**
     * Must be assigned before holders are created, because onCreateViewHolder copies the current
     * value into each new holder.
     */
    var onClick: ((Int) -> Unit)? = null

    /**
     * Labels are looked up once, when the adapter is constructed, so a later language change is
     * not reflected until a new adapter is made.
     */
    var list: Array<String>? = arrayOf(
        LocalData.getStringForLayoutByKey("list_support_call"),
        LocalData.getStringForLayoutByKey("list_support_feedback"),
        LocalData.getStringForLayoutByKey("list_support_apps")
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_extra, parent, false)
        return ViewHolder(view).also { it.onClick = onClick }
    }

    override fun getItemCount(): Int = list?.size ?: 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.bind(list!![position])
        } catch (e: Exception) {
            e.message
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((Int) -> Unit)? = null
        fun bind(name: String) {
            itemView.setSafeOnClickListener {
                onClick?.invoke(absoluteAdapterPosition)
            }
            // Icons are tied to positions 0 to 2 in the same order as list; any other position
            // keeps the image already in the layout or recycled view.
            when (absoluteAdapterPosition) {
                0 -> itemView.findViewById<ImageView>(R.id.img_item)
                    .setImageResource(R.drawable.ic_support_call)
                1 -> itemView.findViewById<ImageView>(R.id.img_item)
                    .setImageResource(R.drawable.ic_support_callback)
                2 -> itemView.findViewById<ImageView>(R.id.img_item)
                    .setImageResource(R.drawable.ic_support_apps)
            }
            val tvName = itemView.findViewById<LocalizedTextView>(R.id.tv_item)
            tvName.text = name
        }
    }
}
