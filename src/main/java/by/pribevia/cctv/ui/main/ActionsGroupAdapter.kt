/*
 * Shows the group action menu: rename, add camera and delete, each included only if its permission
 * flag is set, always in that order. bind picks each icon by matching the label against the same
 * localized strings. A tap looks up the label at the holder's current adapter position and passes
 * that text to onClick. onClick is copied into each holder when the holder is created, so it must
 * be assigned before the list is shown.
 */
package by.pribevia.cctv.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class ActionsGroupAdapter(private val context: Context) :
    RecyclerView.Adapter<ActionsGroupAdapter.ActionsRecentViewHolder>() {

    /**
     * These three labels show until updateActions runs. The delete entry uses the
     * "screenshot_delete_mes" key, both here and in bind.
     */
    var list = arrayOf(
        LocalData.getStringForLayoutByKey("list_group_rename"),
        LocalData.getStringForLayoutByKey("list_group_add"),
        LocalData.getStringForLayoutByKey("screenshot_delete_mes"),
    )
    var idGroup: Int = 0
    var onClick: ((String) -> Unit)? = null

    /**
     * Example: rename false, attach true and delete true gives [add, delete]. All three false
     * gives an empty list and no rows.
     */
    fun updateActions(
        hasPermissionsRenameGroup: Boolean,
        hasPermissionsAttachCameraToGroup: Boolean,
        hasPermissionsDeleteGroup: Boolean
    ) {
        val newList = mutableListOf<String>()

        if (hasPermissionsRenameGroup) {
            newList.add(LocalData.getStringForLayoutByKey("list_group_rename"))
        }

        if (hasPermissionsAttachCameraToGroup) {
            newList.add(LocalData.getStringForLayoutByKey("list_group_add"))
        }

        if (hasPermissionsDeleteGroup) {
            newList.add(LocalData.getStringForLayoutByKey("screenshot_delete_mes"))
        }

        list = newList.toTypedArray()

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ActionsRecentViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_action_camera, parent, false)
        return ActionsRecentViewHolder(view).apply {
            this.onClick = this@ActionsGroupAdapter.onClick
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ActionsRecentViewHolder, position: Int) {
        try {
            // Exceptions thrown by bind are swallowed, and the row keeps its previous content.
            holder.bind(list[position], position)
        } catch (e: Exception) {
            e.message
        }
    }


    inner class ActionsRecentViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val main: FrameLayout = itemView.findViewById<FrameLayout>(R.id.item_main_recent)
        var name = ""
        var positionAction = 0
        var item: String? = null
        var onClick: ((String) -> Unit)? = null

        init {
            itemView.setSafeOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed, so such taps are
                // dropped. Reading list at click time means the label comes from the current list,
                // not the one in place at bind time.
                if (item != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onClick?.invoke(list[adapterPosition])
                }
            }
        }

        fun bind(name: String, position: Int) {
            this.name = name
            this.positionAction = position

            item = name
            itemView.findViewById<LocalizedTextView>(R.id.tv_recent_name).text = name
            // A label that matches none of the branches keeps the icon left by the holder's
            // previous bind.
            when (name) {
                LocalData.getStringForLayoutByKey("list_group_rename") -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(R.drawable.ic_pencil)
                }

                LocalData.getStringForLayoutByKey("list_group_add") -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(R.drawable.ic_add_camera_to_group)
                }

                LocalData.getStringForLayoutByKey("screenshot_delete_mes") -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(R.drawable.ic_remove_group)
                }
            }
        }
    }
}
