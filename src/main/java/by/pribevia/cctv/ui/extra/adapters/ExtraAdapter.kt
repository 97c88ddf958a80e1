/*
 * Supplies a RecyclerView with the rows of the extra menu, each a localized title with an icon.
 * The list starts with five titles. updateList adds or removes an intercom row and then redraws
 * every row. A click reports the row position to onClick, which the adapter hands to each holder
 * when it creates that holder.
 */
package by.pribevia.cctv.ui.extra.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

class ExtraAdapter : RecyclerView.Adapter<ExtraAdapter.ViewHolder>() {

    /**
     * The titles are read from LocalData once, when the adapter is constructed, and are then held
     * as plain strings.
     */
    var list: ArrayList<String>? = arrayListOf(
        LocalData.getStringForLayoutByKey("title_my_screens"),
        LocalData.getStringForLayoutByKey("title_active_session"),
        LocalData.getStringForLayoutByKey("title_settings"),
        LocalData.getStringForLayoutByKey("info_support"),
        LocalData.getStringForLayoutByKey("list_extra_exit")
       )
    var hasPermissionIntercom = false
    var onClick: ((Int) -> Unit)? = null

    /**
     * The size checks mean a repeated call changes nothing. With permission, a five-item list
     * becomes six, with intercom at 4 and exit moved to 5. Without permission, a six-item list
     * drops index 4 and returns to five.
     */
    fun updateList(hasPermissionIntercom: Boolean) {
        this.hasPermissionIntercom = hasPermissionIntercom
        // The intercom entry sits at index 4, right before the exit entry
        if (this.hasPermissionIntercom){
            if (list?.size == 5) list?.add(4, LocalData.getStringForLayoutByKey("intercom"))
            notifyDataSetChanged()
        } else {
            if (list?.size == 6) list?.removeAt(4)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_extra, parent, false)
        // The callback is copied into the holder when the holder is created, so onClick has to be
        // set before holders exist. Assigning it later does not reach holders that already exist.
        return ViewHolder(view).apply { this.onClick = this@ExtraAdapter.onClick }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.bind(list!![position])
        } catch (e: Exception) {
            e.message
        }
    }

    override fun getItemCount(): Int = list?.size ?: 1

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((Int) -> Unit)? = null
        fun bind(name: String) {
            // The click reports the position, not the title. Index 4 means intercom or exit
            // depending on the permission.
            itemView.setSafeOnClickListener { onClick?.invoke(absoluteAdapterPosition) }
            when (absoluteAdapterPosition) {
                0 -> itemView.findViewById<ImageView>(R.id.img_item).setImageResource(R.drawable.ic_my_screens)
                1 -> itemView.findViewById<ImageView>(R.id.img_item).setImageResource(R.drawable.ic_active_session)
                2 -> itemView.findViewById<ImageView>(R.id.img_item).setImageResource(R.drawable.ic_settings)
                3 -> itemView.findViewById<ImageView>(R.id.img_item).setImageResource(R.drawable.ic_info_support)
                // Index 4 is exit in the five-item list and intercom in the six-item list, hence
                // the flag check. Index 5 exists only in the six-item list.
                4 -> if (hasPermissionIntercom){
                    itemView.findViewById<ImageView>(R.id.img_item).setImageResource(R.drawable.ic_intercom)
                } else {
                    itemView.findViewById<ImageView>(R.id.img_item).setImageResource(R.drawable.ic_logout)
                }
                5 -> itemView.findViewById<ImageView>(R.id.img_item).setImageResource(R.drawable.ic_logout)
            }
            itemView.findViewById<LocalizedTextView>(R.id.tv_item).text = name
        }
    }
}
