/*
 * Shows screenshots grouped by date: each outer row has a date header and a nested grid driven by
 * its own ScreenshotSingleGridAdapter built from that group's files. A full bind rebuilds the
 * child grid from copies of the lists, while partial binds use payloads: a Boolean switches check
 * mode in the child grid, and a ScreenshotDeleteData removes the checked files. After a delete,
 * the next layout pass either drops the group row once its list is empty or refreshes the child
 * grid with the remaining files. listGroupData is shared with the holders and edited in place by
 * both the adapter and deleteItems.
 */
package by.pribevia.cctv.ui.screenshots.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.data.ScreenshotDeleteData
import by.pribevia.cctv.data.ScreenshotGroupData
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.compareDatesClientWithoutTime
import by.pribevia.cctv.ui.utils.getCalendarByDateClient
import by.pribevia.cctv.ui.utils.getInch
import by.pribevia.cctv.ui.utils.setCalendar
import by.pribevia.cctv.ui.utils.manager.LocalData

import java.io.File
import java.util.Calendar

class ScreenshotAllListAdapter(
    private val listGroupData: ArrayList<ScreenshotGroupData>,
    private val listAllScreenshots: ArrayList<File>,
    private val itemClick: ScreenshotSingleGridAdapter.Listener,
    private val itemLongClick: ScreenshotSingleGridAdapter.Listener,
    private val activity: Activity
) : RecyclerView.Adapter<ScreenshotAllListAdapter.ListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        return ListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_screenshot_list, parent, false))
    }

    override fun getItemCount(): Int {
        return listGroupData.size
    }

    /**
     * Payloads are handled one by one; an empty payload list falls back to the full bind below.
     */
    override fun onBindViewHolder(holder: ListViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach {
                when (it) {
                    is Boolean -> {
                        // A Boolean payload is passed on unchanged to every cell of this group's
                        // child grid.
                        holder.setCheckMode(listGroupData, it)
                    }
                    is ScreenshotDeleteData -> {
                        // Stays false unless deleteItems actually removed at least one file,
                        // because its callback fires only in that case.
                        var isNeedUpdate = false
                        holder.deleteItems(listGroupData[position].list, it.listCheckedFiles) {
                            isNeedUpdate = it
                        }
                        // The check runs after the next layout so the child removals have been
                        // applied, and it reads adapterPosition at that point instead of the
                        // captured position. The listener removes itself at the end, so it runs
                        // once per delete payload.
                        holder.recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                if (isNeedUpdate && listGroupData[holder.adapterPosition].list.isEmpty()) {
                                    val removedPosition = holder.adapterPosition
                                    // The empty group is taken out of the shared list before the
                                    // notifications, so the adapter's count already matches. The
                                    // range change makes the row that moves into this slot rebind.
                                    listGroupData.removeAt(removedPosition)
                                    notifyItemRemoved(removedPosition)
                                    notifyItemRangeChanged(removedPosition, 1)
                                } else {
                                    // The group still has files, so the child grid gets the new
                                    // full file list and is refreshed with false, the same payload
                                    // setCheckMode sends when isCheckMode is false.
                                    holder.setCheckModeAfterDelete(
                                        it.listAllFiles,
                                        listGroupData[holder.adapterPosition].list.size
                                    )
                                }
                                holder.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Any exception during the full bind is discarded, and the row keeps whatever it showed
     * before.
     */
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        try {
            holder.bind(listGroupData, listAllScreenshots, itemClick, itemLongClick, position, activity)
        } catch (e: Exception) {
            e.message
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_child_grid)
        private val dateView = itemView.findViewById<LocalizedTextView>(R.id.rc_lnr_title)
        /**
         * Null until the first full bind, so setCheckMode, setCheckModeAfterDelete and deleteItems
         * do nothing on a holder that was never bound. Each full bind replaces it.
         */
        private var childAdapter: ScreenshotSingleGridAdapter? = null

        fun bind(
            listGroupData: ArrayList<ScreenshotGroupData>,
            listAllScreenshots: ArrayList<File>,
            itemClick: ScreenshotSingleGridAdapter.Listener,
            itemLongClick: ScreenshotSingleGridAdapter.Listener,
            position: Int,
            activity: Activity
        ) {
            // If position is outside the group list, the method returns without touching the row.
            val date = try {
                listGroupData[position].date
            } catch (e: Exception) {
                e.message
                return
            }

            // Header text: "today" if the date matches the current day, "yesterday" if it matches
            // the day before, otherwise day and month through R.string.date_name. Calendar.MONTH
            // is zero-based, so a January date reads months[0].
            if (date.isNotEmpty()) {
                try {
                    val calendar = Calendar.getInstance()
                    when {
                        compareDatesClientWithoutTime(date, calendar.setCalendar()) -> {
                            dateView.text = LocalData.getStringForLayoutByKey("today")
                        }
                        else -> {
                            // This moves the same calendar back one day, so the second comparison
                            // is against yesterday's date.
                            calendar.add(Calendar.DAY_OF_MONTH, -1)
                            when {
                                compareDatesClientWithoutTime(date, calendar.setCalendar()) -> {
                                    dateView.text = LocalData.getStringForLayoutByKey("yesterday")
                                }
                                else -> {
                                    val calendarNew = date.getCalendarByDateClient()
                                    val months = arrayOf(
                                        LocalData.getStringForLayoutByKey("january"),
                                        LocalData.getStringForLayoutByKey("february"),
                                        LocalData.getStringForLayoutByKey("march"),
                                        LocalData.getStringForLayoutByKey("april"),
                                        LocalData.getStringForLayoutByKey("may"),
                                        LocalData.getStringForLayoutByKey("june"),
                                        LocalData.getStringForLayoutByKey("july"),
                                        LocalData.getStringForLayoutByKey("august"),
                                        LocalData.getStringForLayoutByKey("september"),
                                        LocalData.getStringForLayoutByKey("october"),
                                        LocalData.getStringForLayoutByKey("november"),
                                        LocalData.getStringForLayoutByKey("december")
                                    )
                                    dateView.text = activity.resources.getString(
                                        R.string.date_name,
                                        calendarNew[Calendar.DAY_OF_MONTH],
                                        months[calendarNew[Calendar.MONTH]]
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // If parsing or formatting fails, the header falls back to the no_date text.
                    // If that also throws, the grid setup below is skipped.
                    try {
                        e.printStackTrace()
                        dateView.text =
                            LocalData.getStringForLayoutByKey("no_date")
                    } catch (e: Exception) {
                        e.message
                        return
                    }
                }
            } else dateView.text = LocalData.getStringForLayoutByKey("no_date")

            try {
                // A screen over 7 inches gets 3 columns and anything else gets 2: for example 8
                // gives 3 and 6.5 gives 2. The same count is handed to the child adapter.
                val columnSize = when {
                    getInch(activity) > 7 -> 3
                    else -> 2
                }

                recyclerView?.layoutManager = GridLayoutManager(activity, columnSize)

                // The static ScreenshotFragment.isCheckEnabled flag decides whether the child
                // starts in check mode. The child gets copies of the lists, so the child adapter
                // and the group entry hold separate lists that deleteItems keeps in step by
                // removing from both.
                childAdapter =
                    if (ScreenshotFragment.isCheckEnabled) {
                        ScreenshotSingleGridAdapter(
                            ArrayList(listGroupData[position].list),
                            ArrayList(listAllScreenshots),
                            itemClick,
                            itemLongClick,
                            activity,
                            columnSize,
                            true
                        )
                    } else {
                        ScreenshotSingleGridAdapter(
                            ArrayList(listGroupData[position].list),
                            ArrayList(listAllScreenshots),
                            itemClick,
                            itemLongClick,
                            activity,
                            columnSize
                        )
                    }

                recyclerView?.adapter = childAdapter
            } catch (e: Exception) {
                e.message
            }
        }

        fun setCheckMode(list: ArrayList<ScreenshotGroupData>, isCheckMode: Boolean) {
            // Uses the current adapterPosition to size the range, so it covers every cell of this
            // group.
            childAdapter?.notifyItemRangeChanged(0, list[adapterPosition].list.size, isCheckMode)
        }

        fun setCheckModeAfterDelete(allFiles: ArrayList<File>, size: Int) {
            // Replaces the child's file list contents in place rather than handing it a new list.
            childAdapter?.listAllScreenshots?.clear()
            childAdapter?.listAllScreenshots?.addAll(allFiles)
            childAdapter?.notifyItemRangeChanged(0, size, false)
        }

        /**
         * For each deleted file, scans the group by absolute path and, on the first match, removes
         * that index from both the child's copy and the group list. For example, deleting b from
         * [a, b, c] removes index 1, then notifies removal at 1 and a change of 1 item from 1,
         * since 2 items remain and 2 − 1 = 1. If the child list is null, nothing is removed.
         */
        fun deleteItems(listGroupData: ArrayList<File>, deletedFiles: ArrayList<File>, action: ((Boolean) -> Unit)) {
            var isChanged = false
            for (file in deletedFiles) {
                for ((index, picture) in listGroupData.withIndex()) {
                    if (picture.absolutePath == file.absolutePath) {
                        childAdapter?.listGroupScreenshots?.let {
                            it.removeAt(index)
                            listGroupData.removeAt(index)
                            childAdapter?.notifyItemRemoved(index)
                            childAdapter?.notifyItemRangeChanged(index, it.size - index)
                            isChanged = true
                        }
                        // Stop at the first match: the list was just modified
                        break
                    }
                }
            }
            // The callback fires only when something was removed, and then always with true.
            if (isChanged)
                action(isChanged)
        }
    }
}
