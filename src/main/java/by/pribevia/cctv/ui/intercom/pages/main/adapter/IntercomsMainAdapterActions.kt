/*
 * Shows a list of action labels in a RecyclerView and reports taps by label. Each row's icon and
 * tint are picked by matching its text against localized strings from LocalData. updateAdapterList
 * replaces the labels and redraws every row. onCreateViewHolder records the parent's context for
 * tinting and copies the adapter's onClick into each new holder, so onClick must be set before
 * rows are created.
 */
package by.pribevia.cctv.ui.intercom.pages.main.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData
import kotlinx.android.synthetic.main.item_intercom_actions.view.*

class IntercomsMainAdapterActions : RecyclerView.Adapter<IntercomsMainAdapterActions.ViewHolder>() {

    // Copied into each holder only when it is created, so assigning a new callback later does not
    // reach rows that already exist.
    var onClick: ((name: String) -> Unit)? = null

    // Holds the localized display labels; bind compares each one back against LocalData strings to
    // choose its icon.
    private var list = arrayOf<String>()
    // Stays null until the first row is created; while it is null, bind skips tinting but still
    // sets the icon.
    private var context: Context? = null

    // Either branch builds a one-item list holding the localized work-mode label, then asks every
    // visible row to rebind.
    fun updateAdapterList(isEnabled: Boolean) {
        list = if (isEnabled) {
            arrayOf(LocalData.getStringForLayoutByKey("set_work_mode"))
        } else {
            arrayOf(LocalData.getStringForLayoutByKey("set_work_mode"))
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Kept so that bind can resolve colour resources for tinting.
        context = parent.context
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_intercom_actions, parent, false)).also {
            it.onClick = onClick
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var onClick: ((name: String) -> Unit)? = null

        /**
         * Labels are matched by exact text, so a label must equal the LocalData string to get its
         * icon; any other label gets the stub icon with no tint set here.
         */
        fun bind(name: String) {
            itemView.item_tv_intercom_actions.text = name
            val image: Int
            when (name) {
                LocalData.getStringForLayoutByKey("rename_intercom") -> {
                    context?.let {
                        itemView.item_tv_intercom_actions.setTextColor(ContextCompat.getColor(it, R.color.colorPrimary))
                        itemView.item_iv_intercom_actions.setColorFilter(ContextCompat.getColor(it, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
                    }
                    image = R.drawable.ic_pencil
                }
                LocalData.getStringForLayoutByKey("set_work_mode") -> {
                    context?.let {
                        itemView.item_tv_intercom_actions.setTextColor(ContextCompat.getColor(it, R.color.colorPrimary))
                        itemView.item_iv_intercom_actions.setColorFilter(ContextCompat.getColor(it, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
                    }
                    image = R.drawable.ic_calendar_round
                }
                else -> {
                    image = R.drawable.ic_action_stub
                }
            }

            itemView.item_iv_intercom_actions.setImageResource(image)

            // The callback receives the displayed text, so callers must compare it with the same
            // localized strings.
            itemView.setSafeOnClickListener {
                onClick?.invoke(name)
            }
        }
    }
}
