/*
 * Shows a list of event groups in a RecyclerView, where each row is either an empty-state
 * placeholder (a group with no events) or a header over a nested list of that group's events. The
 * row type is chosen per position from whether the group's list is empty. Data rows receive the
 * adapter's click callbacks when they are created and build a new child adapter on every full
 * bind. Partial binds with payloads skip the rebuild: a Boolean payload refreshes the empty text,
 * and a MarksPushData payload replays a create, update or delete on the existing child adapter.
 * Header text depends on prefs.chosenSortMarks, and the adapter-wide previousDateCalendar can hide
 * repeated date headers, so the headers shown depend on the order in which rows are bound.
 */
package by.pribevia.cctv.ui.events.pages.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.data.EventGroupData
import by.pribevia.cctv.data.MarksPushData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.compareDatesServerFromUtcWithoutTime
import by.pribevia.cctv.ui.utils.isDateOfMonthTheSame
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCalendarByDateServerFromUTC
import by.pribevia.cctv.ui.utils.setCalendarServerToUTC
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.utils.manager.LocalData
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import java.util.Calendar

/**
 * Rows are read straight from listGroupData by position, so any change to it must be followed by
 * the matching notify call. eventType is only passed on to each child adapter.
 */
class EventsAnalyticsAdapter(
    val listGroupData: ArrayList<EventGroupData>,
    private val activity: Activity,
    private val needColorBgTextView: Boolean,
    var action: String,
    private val cameraName: String,
    private val eventType: String
) :
    RecyclerView.Adapter<EventsAnalyticsAdapter.BaseViewHolder<*>>() {
    /**
     * These are copied into each MarksAllViewHolder only in onCreateViewHolder, so they must be
     * set before holders are first created. Reassigning them later does not reach holders that
     * already exist.
     */
    var onClickItem: ((VideocontrolEvent) -> Unit)? = null
    var onClickOption: ((VideocontrolEvent) -> Unit)? = null
    /**
     * Holds whichever holder was most recently bound at the final position (itemCount - 1).
     */
    var lastChildHolder: MarksAllViewHolder? = null
    /**
     * Date of the last header that showed a day-and-month label. It is shared by all holders and
     * is updated only when such a header is shown, so which headers are hidden depends on bind
     * order.
     */
    var previousDateCalendar: Calendar? = null

    /**
     * A group with an empty list still takes a position and is drawn as the placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            listGroupData[position].list.isNotEmpty() -> TYPE_DATA
            else -> TYPE_EMPTY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // Any unknown view type falls back to the placeholder layout.
        return when (viewType) {
            TYPE_EMPTY -> EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_empty_screen, parent, false)
            )
            TYPE_DATA -> MarksAllViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_events_list, parent, false)
            ).apply {
                onClickItem = this@EventsAnalyticsAdapter.onClickItem
                onClickOption = this@EventsAnalyticsAdapter.onClickOption
            }
            else -> EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_empty_screen, parent, false)
            )
        }
    }

    override fun getItemCount(): Int = listGroupData.size

    /**
     * Partial bind. For example, a MarksPushData with action "mark_deleted" and childPosition 2
     * hands the group's current list to the child adapter and calls notifyItemRemoved(2). Payloads
     * of other types are ignored, as are unknown action strings.
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder<*>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // RecyclerView passes an empty payload list when it wants a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when (holder) {
                is EmptyViewHolder -> {
                    payloads.forEach { payload ->
                        (payload as? Boolean)?.let {
                            // Only a true payload refreshes the placeholder. A false payload is
                            // ignored.
                            if (payload) {
                                holder.rebind(EmptyMarksClass(action, this.cameraName))
                            }
                        }
                    }
                }
                is MarksAllViewHolder -> {
                    payloads.forEach { payload ->
                        (payload as? MarksPushData)?.let {
                            when (it.action) {
                                "mark_created" -> {
                                    // The list is read from listGroupData at this moment, so the
                                    // group list must already contain the change before the
                                    // payload notification is posted.
                                    holder.markCreated(it.childPosition, listGroupData[position].list)
                                }
                                "mark_updated" -> {
                                    holder.markUpdated(it.childPosition, listGroupData[position].list)
                                }
                                "mark_deleted" -> {
                                    holder.markDeleted(it.childPosition, listGroupData[position].list)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Full bind. Any exception is caught and dropped, so a failed bind leaves the holder showing
     * its previous content.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        try {
            when (holder) {
                is EmptyViewHolder -> {
                    holder.bind(EmptyMarksClass(action, cameraName))
                }
                is MarksAllViewHolder -> {
                    // Recorded only when the holder is bound at the final position.
                    if (position == itemCount - 1) {
                        lastChildHolder = holder
                    }

                    holder.bind(
                        DataMarksClass(
                            listGroupData[position].list,
                            listGroupData[position].groupTitle,
                            activity,
                            needColorBgTextView
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Ties each holder to the type of item its bind accepts.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    inner class EmptyViewHolder(itemView: View) : BaseViewHolder<EmptyMarksClass>(itemView) {
        /**
         * The picture depends only on isExternalBrand(), so it is set once when the holder is
         * created, not on each bind.
         */
        init {
            itemView.findViewById<ImageView>(R.id.empty_picture)?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    activity.resources,
                    when (isExternalBrand()) {
                        false -> R.drawable.icon_empty_screen_nsc
                        else -> R.drawable.icon_empty_screen
                    },
                    null
                )
            )
        }

        override fun bind(item: EmptyMarksClass) {
            setupView(item)
        }

        fun rebind(item: EmptyMarksClass) {
            setupView(item)
        }

        /**
         * bind and rebind both route here. The item's fields are not read. The texts come from
         * LocalData keys, and the container is made visible.
         */
        private fun setupView(item: EmptyMarksClass) {
            itemView.findViewById<LocalizedTextView>(R.id.empty_title)?.apply {
                text = LocalData.getStringForLayoutByKey("no_events_title")
            }

            itemView.findViewById<LocalizedTextView>(R.id.empty_mes)?.apply {
                text = LocalData.getStringForLayoutByKey("no_events_description")
            }

            itemView.findViewById<LinearLayout>(R.id.empty_screen)?.apply {
                isGone(false)
            }
        }
    }

    inner class MarksAllViewHolder(itemView: View) : BaseViewHolder<DataMarksClass>(itemView),
        EventsAnalyticsChildAdapter.Listener {

        val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_child_marks)
        private val dateView = itemView.findViewById<LocalizedTextView>(R.id.rc_marks_title)

        var onClickItem: ((VideocontrolEvent) -> Unit)? = null
        var onClickOption: ((VideocontrolEvent) -> Unit)? = null

        var childAdapter: EventsAnalyticsChildAdapter? = null

        /**
         * Builds the header text and style from sortParam, then replaces the nested list with a
         * new child adapter.
         */
        override fun bind(item: DataMarksClass) {
            try {
                val list = item.list
                val sortParam = item.sortParam
                val activity = item.activity
                val needColorBgTextView = item.needColorBgTextView
                dateView.isGone(false)
                // A non-empty sortParam gives a date or a raw-text header. An empty one gives a
                // stub label chosen further down.
                if (sortParam.isNotEmpty()) {
                    try {
                        // sortParam is parsed as a date only when the chosen sort is "created_at"
                        // or "from". For any other sort it is shown unchanged.
                        if (prefs.chosenSortMarks == "created_at" || prefs.chosenSortMarks == "from") {
                            val tes = Calendar.getInstance()
                            when {
                                // The current time is converted with setCalendarServerToUTC before
                                // the comparison that ignores time of day.
                                compareDatesServerFromUtcWithoutTime(sortParam, tes.setCalendarServerToUTC()) -> {
                                    dateView.text = LocalData.getStringForLayoutByKey("today")
                                }
                                else -> {
                                    // The same calendar is moved back one day to test for
                                    // "yesterday".
                                    tes.add(Calendar.DATE, -1)
                                    if (compareDatesServerFromUtcWithoutTime(sortParam, tes.setCalendarServerToUTC())) {
                                        dateView.text = LocalData.getStringForLayoutByKey("yesterday")
                                    } else {
                                        val testDate = sortParam.setCalendarByDateServerFromUTC()
                                        val previous = previousDateCalendar
                                        // When isDateOfMonthTheSame matches the last header that
                                        // was shown, this header is hidden instead of repeating
                                        // the date.
                                        if (previous != null && isDateOfMonthTheSame(previous, testDate)) {
                                            dateView.isGone(true)
                                        } else {
                                            // Calendar.MONTH is zero-based. For example, 5 March
                                            // gives MONTH 2, which maps to "march", and
                                            // DAY_OF_MONTH 5 is formatted with it through
                                            // R.string.date_name.
                                            val monthName = when (testDate.get(Calendar.MONTH)) {
                                                0 -> LocalData.getStringForLayoutByKey("january")
                                                1 -> LocalData.getStringForLayoutByKey("february")
                                                2 -> LocalData.getStringForLayoutByKey("march")
                                                3 -> LocalData.getStringForLayoutByKey("april")
                                                4 -> LocalData.getStringForLayoutByKey("may")
                                                5 -> LocalData.getStringForLayoutByKey("june")
                                                6 -> LocalData.getStringForLayoutByKey("july")
                                                7 -> LocalData.getStringForLayoutByKey("august")
                                                8 -> LocalData.getStringForLayoutByKey("september")
                                                9 -> LocalData.getStringForLayoutByKey("october")
                                                10 -> LocalData.getStringForLayoutByKey("november")
                                                11 -> LocalData.getStringForLayoutByKey("december")
                                                else -> ""
                                            }
                                            dateView.text = activity.resources.getString(
                                                R.string.date_name,
                                                testDate[Calendar.DAY_OF_MONTH],
                                                monthName
                                            )
                                            // Set only in this branch, so "today" and "yesterday"
                                            // headers never change the stored date.
                                            previousDateCalendar = testDate
                                        }
                                    }
                                }
                            }
                        } else {
                            dateView.text = sortParam
                        }
                    } catch (e: Exception) {
                        dateView.text = sortParam
                    }

                    when {
                        // Only the first row gets the pill style, and only when
                        // needColorBgTextView is set. The else branch resets padding, background
                        // and colour because a recycled holder would otherwise keep the pill.
                        adapterPosition == 0 && needColorBgTextView -> {
                            dateView.setPadding(12.toPx(), 6.toPx(), 12.toPx(), 6.toPx())
                            dateView.background = activity.resources.getDrawable(R.drawable.bg_blue_round_20dp, null)
                            dateView.setTextColor(activity.resources.getColor(R.color.white, null))
                        }
                        else -> {
                            dateView.setPadding(0, 0, 0, 0)
                            dateView.background = null
                            dateView.setTextColor(activity.resources.getColor(R.color.input, null))
                        }
                    }
                } else {
                    // On the first row with needColorBgTextView, "stub_camera" is used whatever
                    // the sort. Otherwise the key follows the sort, and date sorts or unknown
                    // sorts use "no_date".
                    val name = when {
                        adapterPosition == 0 && needColorBgTextView -> "stub_camera"

                        else -> when (prefs.chosenSortMarks) {
                            "title" -> "stub_mark"
                            "camera_name" -> "stub_camera"

                            "created_at", "from" -> {
                                "no_date"
                            }
                            else -> "no_date"
                        }
                    }

                    dateView.text = LocalData.getStringForLayoutByKey(name)
                }

                // A new layout manager is set, and a new child adapter is built over a copy of the
                // group list, on every full bind.
                recyclerView?.layoutManager = LinearLayoutManager(activity)
                childAdapter = EventsAnalyticsChildAdapter(ArrayList(list), this, activity, eventType)
                recyclerView?.adapter = childAdapter
            } catch (e: Exception) {
                e.message
            }
        }

        /**
         * Passes clicks from the child adapter to the callback copied in at creation.
         */
        override fun onItemClick(mark: VideocontrolEvent) {
            this.onClickItem?.invoke(mark)
        }

        override fun onOptionClick(mark: VideocontrolEvent) {
            this.onClickOption?.invoke(mark)
        }

        /**
         * These three methods each set the child adapter's list to the passed group list, then
         * notify a single index so the nested list animates instead of being rebuilt. If no child
         * adapter was made because bind failed, nothing happens.
         */
        fun markUpdated(childPosition: Int, list: ArrayList<VideocontrolEvent>) {
            childAdapter?.list = list
            childAdapter?.notifyItemChanged(childPosition)
        }

        fun markCreated(childPosition: Int, list: ArrayList<VideocontrolEvent>) {
            childAdapter?.list = list
            childAdapter?.notifyItemInserted(childPosition)
        }

        fun markDeleted(childPosition: Int, list: ArrayList<VideocontrolEvent>) {
            childAdapter?.list = list
            childAdapter?.notifyItemRemoved(childPosition)
        }
    }

    /**
     * sortParam carries the group title that drives the header.
     */
    data class DataMarksClass(
        val list: ArrayList<VideocontrolEvent>,
        val sortParam: String,
        val activity: Activity,
        val needColorBgTextView: Boolean,
    )

    data class EmptyMarksClass(
        val action: String,
        val cameraName: String
    )

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_EMPTY = 0
        private const val TYPE_DATA = 1
    }
}
