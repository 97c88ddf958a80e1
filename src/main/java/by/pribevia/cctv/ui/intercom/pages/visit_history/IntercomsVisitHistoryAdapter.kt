/*
 * Feeds a RecyclerView with a flat list of visit-history groups, where each entry is either a date
 * header or one visit record, and lets the user select several visits with a long press. The row
 * type comes from whether an entry has a date, and binding reads the matching field. Selection
 * state is shared: every visit row reads and changes the adapter-wide isLongClickMode flag and the
 * ids in IntercomsFragment.listCheckedVisitHistoryIds. Set onClick and onLongClick before rows are
 * created, and send the RESET_ITEMS payload to leave selection mode.
 */
package by.pribevia.cctv.ui.intercom.pages.visit_history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.utils.getCurrentTimeByDateServer
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.sysanex.aipixmobilesdk.models.VideocontrolVisitHistory
import com.sysanex.aipixmobilesdk.models.VisitHistoryGroupData

import java.util.ArrayList
import java.util.TimeZone

import logcat.LogPriority.DEBUG
import logcat.logcat

class IntercomsVisitHistoryAdapter(
    val list: ArrayList<VisitHistoryGroupData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each visit holder gets a copy of both callbacks when it is created, so assigning them after
     * rows exist does not reach those rows.
     */
    var onClick: ((VideocontrolVisitHistory) -> Unit)? = null
    var onLongClick: ((VideocontrolVisitHistory) -> Unit)? = null
    /**
     * Set from the parent in each onCreateViewHolder call and null until then; while it is null
     * the holders skip their color and drawable steps.
     */
    private var context: Context? = null

    /**
     * True while visits are being selected. All holders share it, so a tap on any visit row
     * toggles selection instead of calling onClick.
     */
    var isLongClickMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            ViewHolderHistory(inflater.inflate(R.layout.item_intercom_history, parent, false)).also {
                it.onClick = onClick
                it.onLongClick = onLongClick
            }
        } else {
            ViewHolderDate(inflater.inflate(R.layout.item_intercom_history_date, parent, false))
        }
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int): Int {
        // An entry with no date is a visit row (type 0); any entry with a date is a header (type
        // 1), even if it also has history.
        return if (list[position].date == null) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.getItemViewType()) {
            0 -> {
                list[position].let { item ->
                    item.history?.let {
                        if (holder is ViewHolderHistory) {
                            holder.bind(it)
                        }
                    }
                }
            }
            1 -> {
                list[position].let { item ->
                    item.date?.let {
                        if (holder is ViewHolderDate) {
                            holder.bind(it)
                        }
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads this is a full bind. The RESET_ITEMS string ends selection mode and
        // unchecks the row without rebinding its text, and other strings are ignored. Each
        // non-string payload triggers its own full bind.
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else {
            for (payload in payloads) {
                when (payload) {
                    is String -> {
                        when (payload) {
                            "RESET_ITEMS" -> {
                                isLongClickMode = false
                                (holder as? ViewHolderHistory)?.setItemNotChecked()
                            }
                        }
                    }
                    else -> onBindViewHolder(holder, position)
                }
            }
        }
    }

    inner class ViewHolderDate(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(date: String) {
            itemView.findViewById<TextView>(R.id.item_intercom_history_date).text = date
        }
    }

    inner class ViewHolderHistory(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((VideocontrolVisitHistory) -> Unit)? = null
        var onLongClick: ((VideocontrolVisitHistory) -> Unit)? = null

        fun bind(item: VideocontrolVisitHistory) {

            logcat(DEBUG) { "history_time created_at   = ${item.created_at}" }
            logcat(DEBUG) { "history_time getFromLocal = ${item.fromLocal}" }
            logcat(DEBUG) { "rawOffset ${TimeZone.getDefault().rawOffset} , dstSavings = ${TimeZone.getDefault().dstSavings}" }
            logcat(DEBUG) { "                     " }

            // The time shown comes from fromLocal, not created_at. Both values and the device time
            // zone offsets are logged above.
            itemView.findViewById<TextView>(R.id.item_intercom_history_time).text =
                getCurrentTimeByDateServer(item.fromLocal)

            context?.let {
                itemView.findViewById<TextView>(R.id.item_intercom_history_time).setTextColor(
                    if (item.status == "missed")
                        ContextCompat.getColor(it, R.color.txt_red)
                    else
                        ContextCompat.getColor(it, R.color.txt_black)
                )
            }
            // Uses the localized stub_name string when the visit has no intercom or the title is
            // null.
            itemView.findViewById<TextView>(R.id.item_intercom_history_address).text =
                item.intercom?.title ?: LocalData.getStringForLayoutByKey("stub_name")
            if (isLongClickMode) {
                // Checks the shared id list, so a recycled row that lands on a selected visit
                // shows as checked again.
                if (IntercomsFragment.listCheckedVisitHistoryIds.contains(item.id)) {
                    setItemChecked()
                } else {
                    setItemNotChecked()
                }
            } else {
                setItemNotChecked()
            }
            // Outside selection mode a tap goes to onClick; inside it the tap toggles selection
            // the same way a long press does.
            itemView.setSafeOnClickListener {
                if (isLongClickMode) longClickOnItem(item)
                else onClick?.invoke(item)
            }
            itemView.setOnLongClickListener {
                longClickOnItem(item)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return@setOnLongClickListener true
            }
        }

        /**
         * Toggles the item's id in the shared list. Removing the last id ends selection mode, and
         * removing any other id unchecks this row. Adding an id turns the mode on and checks the
         * row. onLongClick runs after either change, so it sees the updated list.
         */
        private fun longClickOnItem(item: VideocontrolVisitHistory) {
            if (IntercomsFragment.listCheckedVisitHistoryIds.contains(item.id)) {
                IntercomsFragment.listCheckedVisitHistoryIds.remove(item.id)
                if (IntercomsFragment.listCheckedVisitHistoryIds.isEmpty()) {
                    isLongClickMode = false
                } else {
                    setItemNotChecked()
                }
            } else {
                IntercomsFragment.listCheckedVisitHistoryIds.add(item.id)
                isLongClickMode = true
                setItemChecked()
            }
            onLongClick?.invoke(item)
        }

        /**
         * Unchecked look: the check icon is hidden, the avatar is shown, and the background turns
         * white once context is set.
         */
        fun setItemNotChecked() {
            itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).isGone(true)
            itemView.findViewById<AppCompatImageView>(R.id.iv_item_intercom_avatar).isGone(false)
            context?.let {
                itemView.setBackgroundColor(it.getColor(R.color.white))
            }
        }

        /**
         * Checked look: the avatar is hidden, the check icon is shown with the drawable chosen by
         * isExternalBrand, and the background is grey.
         */
        private fun setItemChecked() {
            itemView.findViewById<AppCompatImageView>(R.id.iv_item_intercom_avatar).isGone(true)
            context?.let { context ->
                itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context, if (isExternalBrand())
                                R.drawable.icon_check_on else R.drawable.icon_check_on_nsc
                        )
                    )
                itemView.setBackgroundColor(context.getColor(R.color._F7F7F7))
            }
            itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).isGone(false)
        }
    }
}
