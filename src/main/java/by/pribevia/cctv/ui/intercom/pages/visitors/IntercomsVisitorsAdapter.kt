/*
 * Shows a flat list in a RecyclerView where each entry is either a visitor row or a date header,
 * and the type is chosen by whether the entry carries a date. Visitor rows show the title, the
 * intercom name and the code, plus a countdown: to removal if the code has expired, otherwise to
 * code expiry. Taps go to callbacks that are copied into each holder when it is created. A long
 * press toggles the visitor's id in the shared IntercomsFragment.listCheckedVisitorsIds and puts
 * the adapter into a selection mode where taps also toggle selection. A "RESET_ITEMS" payload
 * leaves that mode and unchecks rows without a full rebind.
 */
package by.pribevia.cctv.ui.intercom.pages.visitors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.setCalendarByDateServerFromUTC
import by.pribevia.cctv.ui.utils.getTimerText
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor
import com.sysanex.aipixmobilesdk.models.VisitorsGroupData

import java.util.Calendar

class IntercomsVisitorsAdapter(val list: ArrayList<VisitorsGroupData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These three callbacks are copied into a holder only when it is created, so they must be set
     * before the first rows are built; later reassignment does not reach existing holders.
     */
    var onClick: ((VideocontrolVisitor) -> Unit)? = null
    var onClickCode: ((VideocontrolVisitor) -> Unit)? = null
    var onLongClick: ((VideocontrolVisitor) -> Unit)? = null
    /**
     * Captured from the parent in onCreateViewHolder; while it is null, every color, icon and
     * background step in a holder is skipped.
     */
    private var context: Context? = null
    val DAY_IN_SEC = 86400
    /**
     * One flag shared by all visitor rows: while it is true, plain taps on a row or its code area
     * toggle selection instead of calling onClick or onClickCode.
     */
    var isLongClickMode: Boolean = false
    /**
     * Taken once when the adapter is built, so countdowns are measured from that moment and do not
     * move on rebind; a code expiring one hour after construction always shows 3600 seconds left.
     */
    val currentSeconds = Calendar.getInstance().getTimeInMillis() / 1000

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The `also` stores the parent's context for later binds and inflates with it.
        val layoutInflater = LayoutInflater.from(parent.context.also { context = it })
        return when (viewType) {
            0 -> {
                val visitorView = layoutInflater.inflate(R.layout.item_intercom_visitor, parent, false)
                // Hands the adapter's current callbacks to the new holder.
                ViewHolderVisitor(visitorView).apply {
                    this.onClick = this@IntercomsVisitorsAdapter.onClick
                    this.onClickCode = this@IntercomsVisitorsAdapter.onClickCode
                    this.onLongClick = this@IntercomsVisitorsAdapter.onLongClick
                }
            }
            else -> {
                val dateView = layoutInflater.inflate(R.layout.item_intercom_history_date, parent, false)
                return ViewHolderDate(dateView)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // Rows without a date are visitors (0), rows with a date are date headers (1)
    override fun getItemViewType(position: Int): Int {
        return if (list[position].date == null) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {

            0 -> {
                // If a visitor row has no visitor, bind is not called and the recycled holder
                // keeps its previous content.
                list[position].visitor?.let {
                    (holder as? ViewHolderVisitor)?.bind(it)
                }
            }
            1 -> {
                list[position].date?.let {
                    (holder as? ViewHolderDate)?.bind(it)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int,
                                  payloads: MutableList<Any>) {
        // No payload means a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // "RESET_ITEMS" clears the adapter-wide selection mode and unchecks this row only.
            // Other strings do nothing. Any other payload causes a full bind, once per such
            // payload.
            for (payload in payloads) {
                when (payload) {
                    is String -> {
                        when (payload) {
                            "RESET_ITEMS" -> {
                                isLongClickMode = false
                                (holder as? ViewHolderVisitor)?.setItemNotChecked()
                            }
                        }
                    }
                    else -> {
                        onBindViewHolder(holder, position)
                    }
                }
            }
        }
    }

    inner class ViewHolderVisitor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((VideocontrolVisitor) -> Unit)? = null
        var onClickCode: ((VideocontrolVisitor) -> Unit)? = null
        var onLongClick: ((VideocontrolVisitor) -> Unit)? = null

        fun bind(item: VideocontrolVisitor) {
            itemView.findViewById<TextView>(R.id.itemIntercomUsername).text = item.title
            itemView.findViewById<TextView>(R.id.tvNameIntercom).text =
                item.intercom?.title ?: LocalData.getStringForLayoutByKey("name_intercom")

            // Server UTC timestamps are converted to epoch seconds so they can be compared with
            // currentSeconds.
            val code_expired = item.expired_at.setCalendarByDateServerFromUTC().timeInMillis / 1000
            val removal_after = item.will_deleted_at.setCalendarByDateServerFromUTC().timeInMillis / 1000

            // These become negative once the moment has passed; an expiry 90 s before construction
            // gives -90.
            var code_valid = code_expired - currentSeconds
            var removal_valid = removal_after - currentSeconds

            context?.let { context ->
                itemView.findViewById<TextView>(R.id.tvCodeDuration).text =
                    if (item.is_expired) {
                        getTimerText(removal_valid.toLong(),
                            LocalData.getStringForLayoutByKey("removal_after"),
                            ContextCompat.getColor(context, R.color.txt_red), context)
                    } else {
                        getTimerText(code_valid.toLong(),
                            LocalData.getStringForLayoutByKey("code_valid"),
                            ContextCompat.getColor(context, R.color.bg_stream), context)
                    }
            }

            itemView.findViewById<TextView>(R.id.tvCode).text = item.code
            // The checked look is restored from the shared id collection, so a recycled holder
            // reflects the selection of the item it now shows.
            if (IntercomsFragment.listCheckedVisitorsIds.contains(item.id)) {
                setItemChecked()
            } else {
                setItemNotChecked()
            }
            context?.let { context ->
                itemView.findViewById<TextView>(R.id.tvCode).setTextColor(ContextCompat.getColor
                    (context,
                        if (!item.is_expired) {
                            R.color.bg_stream
                        } else {
                            R.color.txt_red
                        }
                    ))
            }

            // In selection mode a tap on the code area toggles selection; otherwise it reports the
            // code tap.
            itemView.findViewById<LinearLayout>(R.id.rvCode).setSafeOnClickListener {
                if (isLongClickMode) {
                    longClickOnItem(item)
                } else {
                    onClickCode?.invoke(item)
                }
            }

            itemView.setSafeOnClickListener {
                if (isLongClickMode) {
                    longClickOnItem(item)
                } else {
                    onClick?.invoke(item)
                }
            }

            // A long press always toggles selection and consumes the event, so no click follows.
            itemView.setOnLongClickListener {
                longClickOnItem(item)
                return@setOnLongClickListener true
            }
        }

        fun longClickOnItem(item: VideocontrolVisitor) {
            if (IntercomsFragment.listCheckedVisitorsIds.contains(item.id)) {
                IntercomsFragment.listCheckedVisitorsIds.remove(item.id)
                // Removing the last checked id ends selection mode for the whole adapter.
                if (IntercomsFragment.listCheckedVisitorsIds.isEmpty()) {
                    isLongClickMode = false
                } else {
                    setItemNotChecked()
                }
            } else {
                // Checking any item turns selection mode on.
                IntercomsFragment.listCheckedVisitorsIds.add(item.id)
                isLongClickMode = true
                setItemChecked()
            }
            // Runs after the shared collection is updated in both branches, so the handler sees
            // the new selection.
            onLongClick?.invoke(item)
        }

        /**
         * Public so the RESET_ITEMS payload path can clear a row without a full rebind.
         */
        fun setItemNotChecked() {
            itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).isGone(true)
            context?.let { context ->
                itemView.setBackgroundColor(context.getColor(R.color.white))
            }
        }

        private fun setItemChecked() {
            context?.let { context ->
                itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).setImageDrawable(ContextCompat.getDrawable(context,
                    if (isExternalBrand()) {
                        R.drawable.icon_check_on
                    } else {
                        R.drawable.icon_check_on_nsc
                    }))
                itemView.setBackgroundColor(context.getColor(R.color._F7F7F7))
            }
            itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).isGone(false)
        }
    }

    /**
     * Header row that shows the entry's date string as it is.
     */
    inner class ViewHolderDate(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(date: String) {
            itemView.findViewById<TextView>(R.id.item_intercom_history_date).text = date
        }
    }

}
