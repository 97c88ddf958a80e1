/*
 * Shows a fixed two-row action list for a screenshot, share first and delete second, each row with
 * a localized label and an icon chosen by its position. The adapter's onClick is handed to every
 * holder when the holder is created, and a tapped row reports its label and position through it.
 */
package by.pribevia.cctv.ui.screenshots.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class ActionScreenshotAdapter(private val context: Context) :
    RecyclerView.Adapter<ActionScreenshotAdapter.ActionsRecentViewHolder>() {

    /**
     * Index order matters: bind picks the icon by position, so index 0 gets the tinted share icon
     * and index 1 the delete icon.
     */
    val list = arrayOf(LocalData.getStringForLayoutByKey("list_screenshot_actions_share"), LocalData.getStringForLayoutByKey("list_screenshot_actions_delete"))
    /**
     * Copied into each holder in onCreateViewHolder, so it has to be assigned before the list
     * first creates its rows; a later assignment does not reach holders that already exist.
     */
    var onClick: ((String, Int) -> Unit)? = null

    inner class ActionsRecentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val main: FrameLayout = itemView.findViewById(R.id.item_main_recent)
        var item: String? = null
        var name = ""
        var positionAction: Int = 0
        var onClick: ((String, Int) -> Unit)? = null

        init {
            itemView.setSafeOnClickListener {
                // item stays null until bind runs, so a tap on a row that was never bound does
                // nothing.
                item?.let {
                    onClick?.invoke(name, positionAction)
                }
            }
        }

        fun bind(name: String, position: Int) {
            this.name = name
            positionAction = position
            item = name
            itemView.findViewById<LocalizedTextView>(R.id.tv_recent_name).text = name

            // Only position 0 gets a colour filter here; position 1 only swaps the image.
            when (position) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(R.drawable.icon_share)
                }
                1 -> {
                    itemView.findViewById<ImageView>(R.id.item_view_recent)
                        .setImageResource(R.drawable.icon_delete)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionsRecentViewHolder {
        return ActionsRecentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_action_screenshot, parent, false)
        ).apply {
            onClick = this@ActionScreenshotAdapter.onClick
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ActionsRecentViewHolder, position: Int) {
        try {
            val item = list[position]
            // A row is hidden only when the list holds exactly one entry and that entry is empty;
            // otherwise it is bound normally.
            val itemEmpty = list.size == 1 && item.isEmpty()
            if (itemEmpty) {
                holder.main.isGone(true)
            } else {
                holder.bind(item, position)
            }
        } catch (e: Exception) {
            e.message
        }
    }
}
