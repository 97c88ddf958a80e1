/*
 * Shows the camera action menu as a list of three or four localized labels, and reports a tap by
 * its position index. isFavorite and isGroupFragment must be set before updateActions is called.
 * updateActions reads them to choose the label at index 1 and whether an index-2 group entry
 * exists. bind reads the same flags, plus the list size, to choose each icon by position. So the
 * meaning of an index depends on how many items the list has.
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
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class ActionsCameraAdapter(private val context: Context) :
    RecyclerView.Adapter<ActionsCameraAdapter.ActionsRecentViewHolder>() {

    /**
     * Until updateActions runs, the list shows all four entries with the add-favorite and
     * add-to-group labels.
     */
    var list = arrayOf(
        LocalData.getStringForLayoutByKey("list_camera_actions_rename"),
        LocalData.getStringForLayoutByKey("list_camera_actions_add_fav"),
        LocalData.getStringForLayoutByKey("list_camera_actions_add_gr"),
        LocalData.getStringForLayoutByKey("list_camera_actions_report")
    )
    var isFavorite = false
    var isFavoriteFragment = false
    var isGroupFragment = false
    /**
     * The callback receives the position, not the label. With three items, position 2 is report;
     * with four, it is the group entry.
     */
    var onClick: ((Int) -> Unit)? = null

    fun updateActions(
        hasPermissionsAttachCameraToGroup: Boolean,
        hasPermissionsDetachCameraToGroup: Boolean
    ) {
        // There are four entries when the user may attach outside a group screen or detach inside
        // one. Otherwise the group entry is dropped and report moves to index 2. Example:
        // isGroupFragment true and detach permission false gives three items.
        list = if ((hasPermissionsAttachCameraToGroup && !isGroupFragment) || (hasPermissionsDetachCameraToGroup && isGroupFragment)) {
            arrayOf(
                LocalData.getStringForLayoutByKey("list_camera_actions_rename"),
                LocalData.getStringForLayoutByKey("list_camera_actions_add_fav"),
                LocalData.getStringForLayoutByKey("list_camera_actions_add_gr"),
                LocalData.getStringForLayoutByKey("list_camera_actions_report")
            )
        } else {
            arrayOf(
                LocalData.getStringForLayoutByKey("list_camera_actions_rename"),
                LocalData.getStringForLayoutByKey("list_camera_actions_add_fav"),
                LocalData.getStringForLayoutByKey("list_camera_actions_report")
            )
        }

        // Index 1 holds the favorite toggle in both list layouts.
        list[1] = if (isFavorite) {
            LocalData.getStringForLayoutByKey("list_camera_actions_del_fav")
        } else {
            LocalData.getStringForLayoutByKey("list_camera_actions_add_fav")
        }

        // This condition implies the four-item branch above, so index 2 is the group entry and
        // becomes remove-from-group.
        if (hasPermissionsDetachCameraToGroup && isGroupFragment) {
            list[2] = LocalData.getStringForLayoutByKey("list_camera_actions_del_gr")
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ActionsRecentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_action_camera, parent, false)
        return ActionsRecentViewHolder(view).apply {
            this.onClick = this@ActionsCameraAdapter.onClick
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ActionsRecentViewHolder, position: Int) {
        try {
            val item = list[position]
            // A single empty entry hides the row instead of showing an action
            if (list.size == 1 && item.isEmpty()) {
                // bind never changes main's visibility.
                holder.main.isGone(true)
            } else {
                holder.bind(item, position)
            }
        } catch (e: Exception) {
            e.message
        }
    }


    /**
     * Declared inner so it can read the adapter's list, isFavorite and isGroupFragment.
     */
    inner class ActionsRecentViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val main: FrameLayout = itemView.findViewById<FrameLayout>(R.id.item_main_recent)
        var name = ""
        var positionAction = 0
        var item: String? = null
        var onClick: ((Int) -> Unit)? = null

        init {
            // The listener is attached once and uses positionAction from the latest bind. item
            // stays null until the first bind, so taps made before that are ignored.
            itemView.setSafeOnClickListener {
                if (item != null) {
                    onClick?.invoke(positionAction)
                }
            }
        }

        fun bind(name: String, position: Int) {
            this.name = name
            this.positionAction = position

            item = name
            itemView.findViewById<LocalizedTextView>(R.id.tv_recent_name).text = name
            when (position) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(R.drawable.ic_pencil)
                }

                1 -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(if (isFavorite) R.drawable.ic_remove_favorite else R.drawable.ic_add_favorite)
                }

                2 -> {
                    // Position 2 is the group entry only in the four-item list; in the three-item
                    // list it is report.
                    if (list.size == 4) {
                        itemView.findViewById<ImageView>(R.id.item_view_recent)
                            .setImageResource(if (isGroupFragment) R.drawable.ic_group_delete else R.drawable.ic_group_add)
                    }else{
                        itemView.findViewById<ImageView>(R.id.item_view_recent)
                            .setImageResource(R.drawable.ic_report_problem)
                    }

                }

                3 -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(R.drawable.ic_report_problem)
                }
            }
        }
    }
}
