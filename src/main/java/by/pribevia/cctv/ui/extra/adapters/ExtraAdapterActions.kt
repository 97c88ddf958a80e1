/*
 * Shows the account actions in a RecyclerView: change password, only when allowed, and exit.
 * updateAdapter rebuilds the array from localized strings and refreshes the view, which stays
 * empty until the first call. Each row picks its icon by matching its text against those same
 * strings. A click passes that text to onClick, which is copied into each holder when it is
 * created.
 */
package by.pribevia.cctv.ui.extra.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

class ExtraAdapterActions(private val context: Context) : RecyclerView.Adapter<ExtraAdapterActions.ViewHolder>() {

    private var list: Array<String> = arrayOf()
    var onClick: ((String) -> Unit)? = null

    fun updateAdapter(canChangePassword: Boolean) {
        list = if (canChangePassword) {
            arrayOf(LocalData.getStringForLayoutByKey("list_extra_actions_change"),
                    LocalData.getStringForLayoutByKey("list_extra_actions_exit"))
        } else {
            arrayOf(LocalData.getStringForLayoutByKey("list_extra_actions_exit"))
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_extra_actions, parent, false)
        // Holders created before onClick is assigned keep a null callback.
        return ViewHolder(view).apply { this.onClick = this@ExtraAdapterActions.onClick }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(list[position])

    override fun getItemCount(): Int = list.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((String) -> Unit)? = null

        fun bind(name: String) {
            itemView.findViewById<LocalizedTextView>(R.id.item_tv_extra_action).text = name
            // Holders are recycled, so a red tint left by an earlier exit row is cleared before
            // the new icon is set.
            itemView.findViewById<ImageView>(R.id.item_iv_extra_action).clearColorFilter()
            itemView.findViewById<ImageView>(R.id.item_iv_extra_action).setImageResource(
                    when (name) {
                        LocalData.getStringForLayoutByKey("list_extra_actions_change") -> R.drawable.ic_change_password
                        LocalData.getStringForLayoutByKey("list_extra_actions_exit") -> {
                            itemView.findViewById<ImageView>(R.id.item_iv_extra_action).setColorFilter(ContextCompat.getColor(context, R.color.txt_red))
                            R.drawable.logout
                        }

                        else -> R.drawable.ic_action_stub
                    }
            )
            // The callback receives the displayed text, so callers must compare it with the same
            // LocalData strings to tell the actions apart.
            itemView.setSafeOnClickListener { onClick?.invoke(name) }
        }

    }
}
