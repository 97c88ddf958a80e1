/*
 * Builds the action menu for a mark and shows each action as a row of localized text with an icon.
 * updateMarkName turns five flags into the list of labels. bind then picks each row's icon by
 * comparing the label with the same localized strings, so the keys used in both places must stay
 * in step. A tapped row sends its label text to onClick. onClick must be set before the
 * RecyclerView creates holders, because each holder copies it once.
 */
package by.pribevia.cctv.ui.main

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

/**
 * context is used only in bind, to resolve icon tint colors.
 */
class ActionMarksAdapter(val context: Context) :
    RecyclerView.Adapter<ActionMarksAdapter.ActionsRecentViewHolder>() {

    /**
     * Items are identified by their label text, not by their position.
     */
    var list = arrayOf<String>()
    /**
     * Each holder takes its own copy in onCreateViewHolder, so assigning a new callback later does
     * not reach holders that already exist.
     */
    var onClick: ((String) -> Unit)? = null

    /**
     * Example: an out-of-date mark with delete permission and canDelete gives the single item
     * "delete_now". A current custom mark with all permissions gives go-to, edit and delete. An
     * out-of-date mark without delete rights gives an empty list.
     */
    fun updateMarkName(
        isOutOfDateMark: Boolean,
        canDelete: Boolean,
        hasUpdatePermission: Boolean,
        hasDeletePermission: Boolean,
        isCustomMark: Boolean
    ) {
        val newList = mutableListOf<String>()

        if (isOutOfDateMark) {
            val isDelete = hasDeletePermission && canDelete
            if (isDelete) {
                newList.add(LocalData.getStringForLayoutByKey("delete_now"))
            }
        } else {
            newList.add(LocalData.getStringForLayoutByKey("list_marks_actions_goto"))

            val isEdit = hasUpdatePermission && isCustomMark
            if (isEdit) {
                newList.add(LocalData.getStringForLayoutByKey("list_marks_actions_edit"))
            }
            val isDelete = hasDeletePermission && canDelete
            if (isDelete) {
                newList.add(LocalData.getStringForLayoutByKey("list_marks_actions_delete"))
            }
        }
        list = newList.toTypedArray()
        // The count and order of rows can both change, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ActionsRecentViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_marks_actions, parent, false)
        return ActionsRecentViewHolder(view).apply {
            this.onClick = this@ActionMarksAdapter.onClick
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ActionsRecentViewHolder, position: Int) {
        // Any exception thrown by bind is swallowed, and the row keeps whatever it showed before.
        try {
            holder.bind(list[position], context)
        } catch (e: Exception) {
            e.message
        }
    }

    class ActionsRecentViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((String) -> Unit)? = null

        fun bind(name: String, context: Context) {
            itemView.findViewById<LocalizedTextView>(R.id.item_tv_name).text = name
            // Branches are tested in order. A label that matches none of them keeps the icon and
            // tint left over from the holder's previous use.
            if (name == LocalData.getStringForLayoutByKey("list_marks_actions_goto")) {
                itemView.findViewById<ImageView>(R.id.item_iv_mark)
                    .setImageResource(R.drawable.ic_camera_active)
                itemView.findViewById<ImageView>(R.id.item_iv_mark).setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.txt_black
                    ), PorterDuff.Mode.MULTIPLY
                )
            } else if (name == LocalData.getStringForLayoutByKey("list_marks_actions_edit")) {
                itemView.findViewById<ImageView>(R.id.item_iv_mark)
                    .setImageResource(R.drawable.ic_mark_change)
                itemView.findViewById<ImageView>(R.id.item_iv_mark).setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.txt_black
                    ), PorterDuff.Mode.MULTIPLY
                )
            } else if (name == LocalData.getStringForLayoutByKey("list_marks_actions_delete") || name == LocalData.getStringForLayoutByKey(
                    "delete_now"
                )
            ) {
                itemView.findViewById<ImageView>(R.id.item_iv_mark)
                    .setImageResource(R.drawable.icon_delete)
                itemView.findViewById<ImageView>(R.id.item_iv_mark).setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.txt_red
                    ), PorterDuff.Mode.MULTIPLY
                )
            }

            // The listener is set again on every bind, so a recycled holder reports its current
            // label.
            itemView.setSafeOnClickListener {
                onClick?.invoke(name)
            }
        }
    }
}
