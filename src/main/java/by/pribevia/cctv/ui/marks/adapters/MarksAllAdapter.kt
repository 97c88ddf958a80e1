/*
 * Shows marks in a RecyclerView where each row is one MarksGroupData. A group with marks becomes a
 * header plus a nested MarksChildAdapter list, and a group with an empty list becomes a
 * placeholder screen chosen by the action string. getItemViewType picks the row type,
 * onCreateViewHolder inflates the matching layout and copies the click callbacks into data
 * holders, and onBindViewHolder fills the row. Partial updates arrive as payloads: a Boolean
 * redraws the placeholder, and a MarksPushData makes the data holder reload its child list from
 * listGroupData and notify one child position. Because listGroupData is read at bind time, callers
 * must change it before notifying.
 */
package by.pribevia.cctv.ui.marks.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.BuildConfig
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.network.models.Mark
import by.pribevia.cctv.network.models.MarksGroupData
import by.pribevia.cctv.network.models.MarksPushData
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setCurrentDateAndTimeServer
import by.pribevia.cctv.ui.utils.setMargins
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.utils.manager.LocalData

import java.util.Calendar

/**
 * listGroupData is read directly on every full and partial bind, so it is the shared source for
 * both. action, cameraName and hasPermissionIndexMarks only feed the placeholder row. action is a
 * var, so a new value takes effect at the next bind or the next true Boolean payload.
 */
class MarksAllAdapter(
    val listGroupData: ArrayList<MarksGroupData>,
    private val activity: Activity,
    private val needColorBgTextView: Boolean,
    var action: String,
    private val cameraName: String,
    private val hasPermissionIndexMarks: Boolean
) :
    RecyclerView.Adapter<MarksAllAdapter.BaseViewHolder<*>>() {

    /**
     * A group with marks uses TYPE_DATA, and a group whose list is empty uses TYPE_EMPTY.
     */
    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_EMPTY = 0
    }

    /**
     * Copied into each MarksAllViewHolder when it is created, so a value set here after holders
     * exist reaches only holders created later.
     */
    var onClickItem: ((Mark) -> Unit)? = null
    var onClickOption: ((Mark) -> Unit)? = null
    /**
     * Holds the data holder most recently bound at the last adapter position; it is not cleared
     * when that holder is recycled or bound elsewhere.
     */
    var lastChildHolder: MarksAllViewHolder? = null

    /**
     * The choice rests only on whether the group's list is empty, so a group with zero marks gets
     * the placeholder layout even if it has a title.
     */
    override fun getItemViewType(position: Int): Int {
        return if (listGroupData[position].list.isNotEmpty()) {
            TYPE_DATA
        } else {
            TYPE_EMPTY
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_DATA -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_marks_all, parent, false)
                MarksAllViewHolder(view).apply {
                    this.onClickItem = this@MarksAllAdapter.onClickItem
                    this.onClickOption = this@MarksAllAdapter.onClickOption
                }
            }
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_marks_header, parent, false)
                EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_marks_header, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return listGroupData.size
    }

    // A true Boolean payload rebinds the empty header; MarksPushData updates a group's child list
    override fun onBindViewHolder(
        holder: BaseViewHolder<*>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // No payload means a full rebind through the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when (holder) {
                is EmptyViewHolder -> {
                    for (payload in payloads) {
                        // A false Boolean payload does nothing. The placeholder is rebuilt from
                        // the adapter's current action, cameraName and permission flag, not from
                        // the payload.
                        if (payload is Boolean) {
                            if (payload) {
                                val emptyMarks = EmptyMarksClass(action, cameraName, hasPermissionIndexMarks)
                                holder.rebind(emptyMarks)
                            }
                        }
                    }
                }
                is MarksAllViewHolder -> {
                    // Payloads of other types, and actions other than the three strings, are
                    // ignored. Each branch passes the group's current list, so listGroupData must
                    // already hold the change when the payload is sent. childPosition must index
                    // into that list, or for a deletion give the position the mark had before it
                    // was removed.
                    for (payload in payloads) {
                        if (payload is MarksPushData) {
                            when (payload.action) {
                                "mark_deleted" -> holder.markDeleted(payload.childPosition, listGroupData[position].list)
                                "mark_updated" -> holder.markUpdated(payload.childPosition, listGroupData[position].list)
                                "mark_created" -> holder.markCreated(payload.childPosition, listGroupData[position].list)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        try {
            if (holder is EmptyViewHolder) {
                // Placeholder rows take their content from the adapter's fields rather than from
                // the group.
                val emptyMarks = EmptyMarksClass(action, cameraName, hasPermissionIndexMarks)
                holder.bind(emptyMarks)
            } else if (holder is MarksAllViewHolder) {
                // itemCount - 1 is the final row: with 5 groups, only the holder bound at position
                // 4 is stored.
                if (position == itemCount.minus(1)) {
                    lastChildHolder = holder
                }
                // The group title travels as sortParam and is interpreted in bind according to the
                // current sort preference.
                val data = DataMarksClass(
                    listGroupData[position].list,
                    listGroupData[position].groupTitle,
                    activity,
                    needColorBgTextView
                )
                holder.bind(data)
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Serves as the child adapter's Listener, so clicks in the nested list come back here and are
     * passed on to the callbacks copied from the outer adapter.
     */
    inner class MarksAllViewHolder(itemView: View) :
        BaseViewHolder<DataMarksClass>(itemView), MarksChildAdapter.Listener {

        private val dateView = itemView.findViewById<LocalizedTextView>(R.id.rc_marks_title)
        val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_child_marks)
        /**
         * Replaced on each bind. The mark* methods act on whichever child adapter the last bind
         * created, and do nothing before the first bind.
         */
        var childAdapter: MarksChildAdapter? = null

        var onClickItem: ((Mark) -> Unit)? = null
        var onClickOption: ((Mark) -> Unit)? = null

        override fun bind(item: DataMarksClass) {
            try {
                val list = item.list
                val sortParam = item.sortParam
                val activity = item.activity
                val needColorBgTextView = item.needColorBgTextView

                // A non-empty group title is shown as the header; an empty one gets a placeholder
                // text chosen further down.
                if (sortParam.isNotEmpty()) {
                    // Only the created_at and from sorts treat the title as a server date string;
                    // other sorts show it unchanged.
                    if (prefs.chosenSortMarks == "created_at" || prefs.chosenSortMarks == "from") {
                        try {
                            val cal: Calendar = Calendar.getInstance()
                            // Compares the title with the current date formatted by
                            // setCurrentDateAndTimeServer, ignoring the time of day, and prints
                            // the localized word for today on a match.
                            if (compareDatesServerWithoutTime(
                                    sortParam,
                                    cal.setCurrentDateAndTimeServer()
                                )
                            ) {
                                dateView.text = LocalData.getStringForLayoutByKey("today")
                            } else {
                                // Steps the same Calendar back one day, so the second comparison
                                // tests for yesterday.
                                cal.add(Calendar.DAY_OF_MONTH, -1)
                                if (compareDatesServerWithoutTime(
                                        sortParam,
                                        cal.setCurrentDateAndTimeServer()
                                    )
                                ) {
                                    dateView.text = LocalData.getStringForLayoutByKey("yesterday")
                                } else {
                                    val calendar: Calendar = setCalendarByDateServer(sortParam)
                                    // Calendar.MONTH is zero-based, so this list must stay in
                                    // January-to-December order: a date in March gives index 2 and
                                    // the key march.
                                    val montList = ArrayList<String>().apply {
                                        add(LocalData.getStringForLayoutByKey("january"))
                                        add(LocalData.getStringForLayoutByKey("february"))
                                        add(LocalData.getStringForLayoutByKey("march"))
                                        add(LocalData.getStringForLayoutByKey("april"))
                                        add(LocalData.getStringForLayoutByKey("may"))
                                        add(LocalData.getStringForLayoutByKey("june"))
                                        add(LocalData.getStringForLayoutByKey("july"))
                                        add(LocalData.getStringForLayoutByKey("august"))
                                        add(LocalData.getStringForLayoutByKey("september"))
                                        add(LocalData.getStringForLayoutByKey("october"))
                                        add(LocalData.getStringForLayoutByKey("november"))
                                        add(LocalData.getStringForLayoutByKey("december"))
                                    }
                                    val month = montList[calendar[Calendar.MONTH]]
                                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                                    // Formats the day number and the localized month through the
                                    // date_name string, for example day 5 with the text for march.
                                    dateView.text = activity.resources.getString(
                                        R.string.date_name,
                                        day,
                                        month
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // Any failure while parsing or formatting the title leaves the raw
                            // title as the header.
                            dateView.text = sortParam
                        }
                    } else {
                        dateView.text = sortParam
                    }

                    // Only the first row, and only when the adapter was built with
                    // needColorBgTextView, gets the blue rounded badge with 12dp side padding and
                    // 6dp vertical padding.
                    if (adapterPosition == 0 && needColorBgTextView) {
                        dateView.setPadding(12.toPx(), 6.toPx(), 12.toPx(), 6.toPx())
                        dateView.background =
                            activity.resources.getDrawable(R.drawable.bg_blue_round_20dp, null)
                        dateView.setTextColor(activity.resources.getColor(R.color.white, null))
                    } else {
                        // Holders are reused across positions, so the badge styling is reset
                        // explicitly here.
                        dateView.setPadding(0, 0, 0, 0)
                        dateView.background = null
                        dateView.setTextColor(activity.resources.getColor(R.color.input, null))
                    }
                } else {
                    // The first-row check comes before the sort checks, so with
                    // needColorBgTextView the first untitled group shows stub_camera whatever the
                    // sort.
                    dateView.text = when {
                        adapterPosition == 0 && needColorBgTextView ->
                            LocalData.getStringForLayoutByKey("stub_camera")

                        prefs.chosenSortMarks == "title" ->
                            LocalData.getStringForLayoutByKey("stub_mark")

                        prefs.chosenSortMarks == "camera_name" ->
                            LocalData.getStringForLayoutByKey("stub_camera")

                        prefs.chosenSortMarks == "created_at" ->
                            LocalData.getStringForLayoutByKey("no_date")

                        prefs.chosenSortMarks == "from" ->
                            LocalData.getStringForLayoutByKey("no_date")

                        else -> LocalData.getStringForLayoutByKey("no_date")
                    }
                }
                // A fresh layout manager and child adapter are created on each bind, and the child
                // adapter receives a copy of the group list. The mark* methods later replace that
                // list through setList.
                recyclerView?.layoutManager = LinearLayoutManager(activity)
                childAdapter = MarksChildAdapter(ArrayList(list), this, activity)
                recyclerView?.adapter = childAdapter
            } catch (e: Exception) {
                e.message
            }
        }

        /**
         * Each of these three methods first pushes the group's current list into the child adapter
         * and then sends the matching single-item notification, so the child data and the notified
         * position agree.
         */
        fun markUpdated(childPosition: Int, list: ArrayList<Mark>) {
            childAdapter?.setList(list)
            childAdapter?.notifyItemChanged(childPosition)
        }

        fun markCreated(childPosition: Int, list: ArrayList<Mark>) {
            childAdapter?.setList(list)
            childAdapter?.notifyItemInserted(childPosition)
        }

        fun markDeleted(childPosition: Int, list: ArrayList<Mark>) {
            childAdapter?.setList(list)
            childAdapter?.notifyItemRemoved(childPosition)
        }

        /**
         * Called by MarksChildAdapter; does nothing while no callback is set.
         */
        override fun onItemClick(mark: Mark) {
            onClickItem?.let { it(mark) }
        }

        override fun onOptionClick(mark: Mark) {
            onClickOption?.let { it(mark) }
        }
    }

    inner class EmptyViewHolder(itemView: View) :
        BaseViewHolder<EmptyMarksClass>(itemView) {

        /**
         * Runs once per holder: every flavor other than btkprod swaps both empty-marks images for
         * the nsc drawable.
         */
        init {
            if (BuildConfig.FLAVOR != "btkprod") {
                itemView.findViewById<ImageView>(R.id.iv_empty_marks_header)
                    .setImageDrawable(activity.getDrawable(R.drawable.ic_empty_marks_nsc))
                itemView.findViewById<ImageView>(R.id.iv_empty_marks)
                    .setImageDrawable(activity.getDrawable(R.drawable.ic_empty_marks_nsc))
            }
        }

        override fun bind(item: EmptyMarksClass) {
            setupView(item)
        }

        /**
         * Used by the payload path; it draws exactly as bind does.
         */
        fun rebind(item: EmptyMarksClass) {
            setupView(item)
        }

        private fun setupView(item: EmptyMarksClass) {
            val action = item.action
            val cameraName = item.cameraName
            val hasPermissionIndexMarks = item.hasPermissionIndexMarks
            // Each action shows one block and hides the others; any other action string leaves the
            // view as it was.
            when (action) {
                "SHOW_EMPTY_SCREEN" -> {
                    itemView.findViewById<LinearLayout>(R.id.marks_no_permission)?.isGone(true)
                    itemView.findViewById<LinearLayout>(R.id.marks_no_permission_camera)?.isGone(true)

                    // The arrow is measured with UNSPECIFIED specs so its natural size is known
                    // before layout. Its right margin becomes half its measured width, and the
                    // example image is pushed down by the arrow's height plus 16.toPx(). For a
                    // 40px wide, 60px tall arrow, with 16.toPx() yielding 32, that gives a 20px
                    // right margin and a 92px top margin.
                    itemView.findViewById<ImageView>(R.id.arrow_marks)?.measure(
                        View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
                    )
                    itemView.findViewById<ImageView>(R.id.arrow_marks)?.setMargins(
                        0,
                        0,
                        itemView.findViewById<ImageView>(R.id.arrow_marks)?.measuredWidth?.div(
                            2
                        ) ?: 0,
                        0
                    )
                    val marginBottomMarks =
                        (itemView.findViewById<ImageView>(R.id.arrow_marks)?.measuredHeight ?: 0) + 16.toPx()
                    itemView.findViewById<ImageView>(R.id.marks_player_example)
                        ?.setMargins(0, marginBottomMarks, 0, 0)

                    // Without a camera name, the generic empty title is shown. With one, the name
                    // is shown, the lower image is hidden and the camera-specific title is moved
                    // 44dp down.
                    if (cameraName.isEmpty()) {
                        itemView.findViewById<TextView>(R.id.camera_empty_name)?.isGone(true)
                        itemView.findViewById<LocalizedTextView>(R.id.empty_marks_title)
                            ?.setLocTagText("empty_marks_title")
                    } else {
                        itemView.findViewById<TextView>(R.id.camera_empty_name)?.text = cameraName
                        itemView.findViewById<TextView>(R.id.camera_empty_name)?.isGone(false)
                        itemView.findViewById<ImageView>(R.id.iv_empty_marks)?.isGone(true)
                        itemView.findViewById<LocalizedTextView>(R.id.empty_marks_title)
                            ?.setLocTagText("empty_marks_camera_title")
                        itemView.findViewById<LocalizedTextView>(R.id.empty_marks_title)
                            ?.setMargins(0, 44.toPx(), 0, 0)
                    }

                    itemView.findViewById<LinearLayout>(R.id.empty_marks)?.isGone(false)

                }
                "SHOW_NO_PERMISSIONS_SCREEN" -> {
                    itemView.findViewById<LinearLayout>(R.id.empty_marks)?.isGone(true)

                    // Without a camera name, the header is stretched to fill its parent and the
                    // general no-permission block is used; with one, the camera-specific block is
                    // shown instead.
                    if (cameraName.isEmpty()) {
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        itemView.findViewById<LinearLayout>(R.id.marks_header)?.layoutParams = params
                        // hasPermissionIndexMarks picks the texts: true gives the empty-marks
                        // keys, and false gives marks_no_permission and contact_the_administrator.
                        itemView.findViewById<LocalizedTextView>(R.id.no_permission_title)
                            ?.setLocTagText(if (hasPermissionIndexMarks) "empty_marks_title" else "marks_no_permission")
                        itemView.findViewById<LocalizedTextView>(R.id.no_permission_mes)
                            ?.setLocTagText(if (hasPermissionIndexMarks) "empty_marks_mes_no_permission" else "contact_the_administrator")
                        itemView.findViewById<TextView>(R.id.camera_empty_name)?.isGone(true)
                        itemView.findViewById<LinearLayout>(R.id.marks_no_permission_camera)
                            ?.isGone(true)
                        itemView.findViewById<LinearLayout>(R.id.marks_no_permission)?.isGone(false)
                    } else {
                        itemView.findViewById<LocalizedTextView>(R.id.no_permission_camera_title)
                            ?.setLocTagText(if (hasPermissionIndexMarks) "empty_marks_camera_title" else "marks_no_permission")
                        itemView.findViewById<LocalizedTextView>(R.id.no_permission_camera_msg)
                            ?.setLocTagText(if (hasPermissionIndexMarks) "empty_marks_mes_no_permission" else "contact_the_administrator")
                        itemView.findViewById<TextView>(R.id.camera_empty_name)?.text = cameraName
                        itemView.findViewById<TextView>(R.id.camera_empty_name)?.isGone(false)
                        itemView.findViewById<LinearLayout>(R.id.marks_no_permission)?.isGone(true)
                        itemView.findViewById<LinearLayout>(R.id.marks_no_permission_camera)
                            ?.isGone(false)
                    }
                }

                "SHOW_EMPTY_FILTERED_SCREEN" -> {
                    // The filtered-empty screen reuses the general no-permission block, retitled
                    // with the empty_search and error_change_filter keys, and stretches the header
                    // to fill its parent.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    itemView.findViewById<LinearLayout>(R.id.marks_header)?.layoutParams = params
                    itemView.findViewById<TextView>(R.id.camera_empty_name)?.isGone(true)
                    itemView.findViewById<LinearLayout>(R.id.empty_marks)?.isGone(true)
                    itemView.findViewById<LinearLayout>(R.id.marks_no_permission_camera)?.isGone(true)
                    itemView.findViewById<LocalizedTextView>(R.id.no_permission_title)
                        ?.setLocTagText("empty_search")
                    itemView.findViewById<LocalizedTextView>(R.id.no_permission_mes)
                        ?.setLocTagText("error_change_filter")
                    itemView.findViewById<LinearLayout>(R.id.marks_no_permission)?.isGone(false)
                }
            }
        }
    }

    /**
     * A common base lets onCreateViewHolder return either holder, while T fixes the bind argument
     * type for each holder.
     */
    abstract class BaseViewHolder<T : Any>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    /**
     * Bundle passed to MarksAllViewHolder.bind; its list is copied again when the child adapter is
     * built.
     */
    data class DataMarksClass(
        val list: ArrayList<Mark>,
        val sortParam: String,
        val activity: Activity,
        val needColorBgTextView: Boolean
    )

    /**
     * Bundle for the placeholder row, rebuilt from the adapter fields on every bind and every true
     * Boolean payload.
     */
    data class EmptyMarksClass(
        val action: String,
        val cameraName: String,
        val hasPermissionIndexMarks: Boolean
    )
}
