/*
 * Shows one row per label in list, each row being a category of analytics filters held in
 * localData.analyticFilters. Inside each row, a nested horizontal list shows the entries that are
 * currently chosen, along with a reset link. onCreateViewHolder copies the adapter's onClick and
 * onClickClose into each holder, so they must be set before rows are created. Removing a chip
 * unselects that entry, then either resets the row or saves the remaining filters through
 * EventHelper. After a save it reports the change through actionShowReset and actionRemovingItem.
 */
package by.pribevia.cctv.ui.events.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

class FiltersAnalyticsAdapter(
    private val list: List<String>,
    private val type: String,
    private val actionShowReset: String.() -> Unit,
    private val actionRemovingItem: Int.() -> Unit,
) : RecyclerView.Adapter<FiltersAnalyticsAdapter.ViewHolder>() {
    /**
     * Using the position as the view type gives every row its own type, so RecyclerView never
     * recycles one row's holder for another position.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Set on the first onCreateViewHolder; bind attaches the nested adapter only once this is
     * non-null.
     */
    var context: Context? = null


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        context = parent.context
        val holder = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filters_analytics_arrow, parent, false)
        )
        // The callbacks are copied at creation, so reassigning the adapter's onClick or
        // onClickClose later does not reach holders that already exist.
        holder.onClick = onClick
        holder.onClickClose = onClickClose
        return holder
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Any exception from bind, such as list being shorter than a row index, is caught, and the
        // rest of that row's binding is skipped.
        try {
            holder.bind(position)
        } catch (e: Exception) {
            e.message
        }
    }

    inner class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {


        fun bind(position: Int) {

            itemView.findViewById<LocalizedTextView>(R.id.itemTypesAnalytics).text =
                list[position]

            // Row 0 holds the analytics types of the current mode, rows 1-3 cases, events and camera analytics
            val analyticsType = when (position) {
                // Any type other than the two camera values falls back to analytic_types.
                0 -> if (type == "analytic_cameras_system")
                    localData.analyticFilters.analytic_cameras_system
                else if (type == "analytic_cameras_custom")
                    localData.analyticFilters.analytic_cameras_custom
                else localData.analyticFilters.analytic_types
                1 -> localData.analyticFilters.analytic_cases
                2 -> localData.analyticFilters.analytic_events
                else -> localData.analyticFilters.analytic_cameras_analytics
            }
            // For example, if the collection has three entries and one is chosen, the row shows
            // one chip and the reset link.
            val listEventTypesChosen = analyticsType.filter { it.isChosen }
            if (listEventTypesChosen.isNotEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.rvHorizontalFilters).isGone(false)

                with(itemView.findViewById<LocalizedTextView>(R.id.tvResetItem)) {
                    isGone(false)
                    paint?.isUnderlineText = true
                }
                // The listener is replaced on every bind, so it always resets the position bound
                // last.
                itemView.findViewById<LocalizedTextView>(R.id.tvResetItem).setSafeOnClickListener {
                    resetList(position)
                }

            } else {
                itemView.findViewById<RecyclerView>(R.id.rvHorizontalFilters).isGone(true)
                itemView.findViewById<LocalizedTextView>(R.id.tvResetItem).isGone(true)
            }

            if (context != null) {
                with(
                    itemView.findViewById<RecyclerView>(R.id.rvHorizontalFilters)
                ) {
                    this.adapter = FiltersAnalyticsAdapterHorizontal(
                        ArrayList(listEventTypesChosen)
                    ).also {
                        // Called with the removed chip's name and type id, which together identify
                        // the entry to unselect.
                        it.onClickClose = { eventName, idTypeName ->
                            try {
                                // Unselect only the first matching event type
                                for ((index, eventType) in analyticsType.withIndex()) {
                                    if (
                                        eventType.typeName() == eventName
                                        && eventType.getIdOfType() == idTypeName
                                    ) {
                                        analyticsType[index].isChosen = false
                                        break
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (analyticsType
                                    .filter {
                                        it.isChosen
                                    }
                                    .isEmpty()
                            ) {
                                resetList(position)
                            } else {
                                EventHelper.saveFilters(
                                    analyticsType,
                                    position,
                                    type
                                )
                                actionShowReset(type)
                                // Passes the holder's current adapter position rather than the
                                // position captured at bind time.
                                actionRemovingItem(absoluteAdapterPosition)
                            }
                        }
                    }
                }
            }

            // Rows 0 and 3 are always active. Row 1 is active only when an "analytics_types"
            // filter exists, and row 2 only when an "analytics_cases" filter exists.
            if (position == 0 || position == 3
                || (position == 1 && EventHelper.hasFilterByType("analytics_types"))
                || (position == 2 && EventHelper.hasFilterByType("analytics_cases"))
            ) {
                actionShowReset(
                    when (position) {
                        // Row 0 reports the mode type, except that analytic_cameras_analytics is
                        // reported as "analytics_types".
                        0 -> if (type != "analytic_cameras_analytics") type
                        else "analytics_types"
                        1 -> "analytics_cases"
                        2 -> "analytics_events"
                        else -> "analytic_cameras_analytics"
                    }
                )
                itemView.findViewById<LinearLayoutCompat>(R.id.lnrFilters).alpha = 1F
                itemView.setSafeOnClickListener { onClick?.invoke(position) }
            } else {
                itemView.findViewById<LinearLayoutCompat>(R.id.lnrFilters).alpha = 0.4F
                // The empty listener replaces any earlier one, so a dimmed row ignores taps.
                itemView.setSafeOnClickListener { }
            }
        }

        /**
         * Hides the link and swaps in an empty nested adapter. It then notifies the holder's
         * onClickClose with the row index and saves an empty filter list for that position and
         * type.
         */
        fun resetList(position: Int) {
            itemView.findViewById<LocalizedTextView>(R.id.tvResetItem).isGone(true)
            itemView.findViewById<RecyclerView>(R.id.rvHorizontalFilters).run {
                adapter = FiltersAnalyticsAdapterHorizontal(arrayListOf())
            }
            onClickClose?.invoke(position)

            EventHelper.saveFilters(
                arrayListOf(),
                position,
                type
            )
        }

        /**
         * These are the holder's copies of the adapter callbacks, assigned in onCreateViewHolder
         * and null until then.
         */
        var onClick: ((Int) -> Unit)? = null
        var onClickClose: ((Int) -> Unit)? = null
    }

    var onClick: ((Int) -> Unit)? = null
    var onClickClose: ((Int) -> Unit)? = null

}
