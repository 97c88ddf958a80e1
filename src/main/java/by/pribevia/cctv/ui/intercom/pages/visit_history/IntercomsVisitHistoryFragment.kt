/*
 * Shows a paged list of intercom visit records, grouped under date header rows, and switches to an
 * empty screen when there is nothing to show. The presenter loads a page through getVisitHistory
 * and calls back showVisitHistory, setNextPage and setPerPage. showVisitHistory drops records
 * already shown, historyToGroupData inserts the date headers, and showVisitHistoryList either
 * builds the adapter or appends to it. The fields page, hasNextPage and firstInsertIndex are
 * shared by paging, by pushed records (addNewVisitHistory) and by deletions (deleteComplete), and
 * each of these keeps firstInsertIndex in step with the rows it adds or removes. The presenter
 * must be injected in onViewCreated before any of these calls run.
 */
package by.pribevia.cctv.ui.intercom.pages.visit_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setDateIntercomByDateServerFromUtc
import by.pribevia.cctv.ui.utils.showToast
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitHistory
import com.sysanex.aipixmobilesdk.models.VisitHistoryGroupData
import javax.inject.Inject

class IntercomsVisitHistoryFragment : BaseFragment(), IntercomsVisitHistoryContract.View {

    @Inject
    lateinit var presenter: IntercomsVisitHistoryContract.Presenter

    private var intercomsVisitHistoryAdapter: IntercomsVisitHistoryAdapter? = null
    /**
     * The 1-based page number that getData requests next.
     */
    private var page = 1
    /**
     * Set by the presenter and cleared by the scroll listener as soon as a load starts, so one
     * scroll can trigger at most one request.
     */
    private var hasNextPage = false
    private var perPage = 0
    /**
     * Remembers that the last result left nothing to show, so onResume can restore the empty
     * screen without a request.
     */
    private var isLoadedListEmpty = false
    /**
     * Adapter position where the next page's rows are inserted; pushes and deletions adjust it, so
     * it should stay equal to the current list size.
     */
    private var firstInsertIndex = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercom_page_visit_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_INTERCOM_HISTORY")
        // Injection must come before attachView, because presenter is lateinit and would throw if
        // read first.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        if (!isExternalBrand()) {
            requireView().findViewById<ImageView>(R.id.empty_image_intercom)
                ?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_empty_screen_nsc,
                        null
                    )
                )
        } else requireView().findViewById<ImageView>(R.id.empty_image_intercom)
            ?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.icon_empty_screen,
                    null
                )
            )
    }

    override fun onResume() {
        super.onResume()
        // Branch order matters: pending pushes force a full reload, a known empty result only
        // redraws the empty screen, a missing adapter means a first load, and otherwise the kept
        // adapter is attached to the newly created RecyclerView.
        when {
            mainActivity.hasVisitHistoryPushes -> {
                refreshData()
                // Cleared after the reload so the next resume does not reload again.
                mainActivity.hasVisitHistoryPushes = false
            }
            isLoadedListEmpty -> {
                showVisitHistory(ArrayList())
            }
            intercomsVisitHistoryAdapter == null -> getData()
            else -> {
                setAdapter()
                if (intercomsVisitHistoryAdapter?.list?.isEmpty() == true) {
                    showVisitHistory(ArrayList())
                }
            }
        }
    }

    fun refreshData() {
        // With no adapter, the next showVisitHistoryList builds a new one instead of appending to
        // the old rows.
        intercomsVisitHistoryAdapter = null
        page = 1
        firstInsertIndex = 0
        getData()
    }

    private fun getData() {
        // No request is made while the fragment has no context.
        context?.let { presenter.getVisitHistory(it, page.toString()) }
    }

    override fun showVisitHistory(list: ArrayList<VideocontrolVisitHistory>) {
        // Skip items that are already shown
        val listFiltered = list.filter { !getHistoryItemsIds().contains(it.id) }
        if (listFiltered.isNotEmpty()) {
            isLoadedListEmpty = false
            requireView().findViewById<RecyclerView>(R.id.rv_intercom_visit_history)?.isGone(false)
            requireView().findViewById<ConstraintLayout>(R.id.empty_screen_intercom)
                ?.isGone(true)
            showVisitHistoryList(historyToGroupData(listFiltered))
        } else {
            // The empty screen appears only when nothing is shown yet; an empty later page leaves
            // the current list in place.
            if (intercomsVisitHistoryAdapter == null || intercomsVisitHistoryAdapter?.list?.isEmpty() == true) {
                isLoadedListEmpty = true
                requireView().findViewById<RecyclerView>(R.id.rv_intercom_visit_history)
                    ?.isGone(true)
                requireView().findViewById<LocalizedTextView>(R.id.empty_subtitle_intercom)
                    ?.isGone(true)
                requireView().findViewById<LocalizedTextView>(R.id.empty_intercom_add)
                    ?.isGone(true)
                requireView().findViewById<LocalizedTextView>(R.id.empty_title_intercom)
                    ?.text =
                    getStringForLayoutByKey("no_history")
                requireView().findViewById<ConstraintLayout>(R.id.empty_screen_intercom)
                    ?.isGone(false)
                requireView().findViewById<LocalizedTextView>(R.id.empty_subtitle_intercom)
                    ?.text =
                    getStringForLayoutByKey("no_history_subtext")
                requireView().findViewById<LocalizedTextView>(R.id.empty_subtitle_intercom)
                    ?.isGone(false)
            }
        }
    }

    override fun setNextPage(hasNextPage: Boolean) {
        this.hasNextPage = hasNextPage
    }

    override fun setPerPage(value: Int) {
        this.perPage = value
    }

    // Inserts a date header before each item that starts a new day
    private fun historyToGroupData(listHistory: List<VideocontrolVisitHistory>): ArrayList<VisitHistoryGroupData> {
        val list = arrayListOf<VisitHistoryGroupData>()
        listHistory.forEach { historyItem ->
            if (list.isEmpty() || list.last().date == null && !compareDatesServerWithoutTime(
                    list.last().history?.fromLocal,
                    historyItem.fromLocal
                )
            ) {
                // The first record of a batch continues the last shown day without a new header;
                // for example, if the adapter ends on day A and the batch is A, A, B, the result
                // is A, A, header B, B.
                if (intercomsVisitHistoryAdapter?.list?.isEmpty() != true && compareDatesServerWithoutTime(
                        intercomsVisitHistoryAdapter?.list?.let { it.last().history?.fromLocal },
                        historyItem.fromLocal
                    )
                ) {
                    list.add(VisitHistoryGroupData(null, historyItem))
                } else {
                    list.add(
                        VisitHistoryGroupData(
                            setDateIntercomByDateServerFromUtc(historyItem.created_at),
                            null
                        )
                    )
                    list.add(VisitHistoryGroupData(null, historyItem))
                }
            } else {
                list.add(VisitHistoryGroupData(null, historyItem))
            }
        }
        return list
    }

    private fun showVisitHistoryList(list: ArrayList<VisitHistoryGroupData>) {
        // A fresh adapter gets a copy of the rows and its click handlers, which are forwarded to
        // the parent fragment.
        if (intercomsVisitHistoryAdapter == null || intercomsVisitHistoryAdapter?.list?.isEmpty() == true) {
            intercomsVisitHistoryAdapter = IntercomsVisitHistoryAdapter(ArrayList(list))

            intercomsVisitHistoryAdapter?.onClick = {
                openCamera(it)
            }

            intercomsVisitHistoryAdapter?.onLongClick = {
                longClick()
            }
            setAdapter()
        } else {
            // Appending at firstInsertIndex assumes it equals the list size before this append.
            intercomsVisitHistoryAdapter?.list?.addAll(list)
            intercomsVisitHistoryAdapter?.notifyItemRangeInserted(firstInsertIndex, list.size)
        }
        // Advanced by the number of inserted rows, headers included.
        firstInsertIndex += list.size
    }

    private fun setAdapter() {
        // Long-click mode is reset each time the adapter is reattached.
        intercomsVisitHistoryAdapter?.isLongClickMode = false
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_visit_history).apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = intercomsVisitHistoryAdapter
            // Old listeners are removed first, because onResume calls this again and listeners
            // would otherwise stack up.
            clearOnScrollListeners()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val listAdapter = intercomsVisitHistoryAdapter?.list
                    if (listAdapter != null) {
                        with(layoutManager) {
                            // Load the next page when scrolling near the end
                            if (dy > 0 && findLastVisibleItemPosition() >= listAdapter.size - 2 && hasNextPage) {
                                // Example: with 20 rows, a last visible position of 18 satisfies
                                // 18 >= 18 and loads the next page while scrolling down.
                                hasNextPage = false
                                page++
                                getData()
                            }
                        }
                    }
                }
            })
        }
    }

    private fun openCamera(visitHistory: VideocontrolVisitHistory) {
        FirebaseAnalyticsManager.logEvent(null, "TAP_INTERCOM_SHOW_CAMERA")
        (this.parentFragment as? IntercomsFragment)?.openCameraArchive(visitHistory)
    }

    private fun longClick() {
        (this.parentFragment as? IntercomsFragment)?.longClickVisitHistory()
    }

    /**
     * Notifies every row with the RESET_ITEMS payload; the !! means this must only be called once
     * the adapter exists.
     */
    fun resetRecyclerItems() {
        intercomsVisitHistoryAdapter?.notifyItemRangeChanged(
            0,
            intercomsVisitHistoryAdapter!!.list!!.size,
            "RESET_ITEMS"
        )
    }

    fun addNewVisitHistory(visitHistory: VideocontrolVisitHistory) {
        if (intercomsVisitHistoryAdapter == null || intercomsVisitHistoryAdapter?.list?.isEmpty() == true) {
            showVisitHistory(arrayListOf(visitHistory))
        } else {
            try {
                // Index 0 is expected to be a header, so index 1 is the newest record; a record
                // from the same day goes just below that header.
                if (compareDatesServerWithoutTime(
                        visitHistory.fromLocal,
                        intercomsVisitHistoryAdapter!!.list[1].history?.fromLocal
                    )
                ) {
                    intercomsVisitHistoryAdapter?.list?.add(
                        1,
                        VisitHistoryGroupData(
                            null,
                            visitHistory
                        )
                    )
                    intercomsVisitHistoryAdapter?.notifyItemInserted(1)
                    firstInsertIndex++
                } else {
                    // For a new day the record and then a header are both put at 0, so the list
                    // starts with header, record; both rows are notified together.
                    intercomsVisitHistoryAdapter?.list?.add(
                        0,
                        VisitHistoryGroupData(null, visitHistory)
                    )
                    intercomsVisitHistoryAdapter?.list?.add(
                        0,
                        VisitHistoryGroupData(
                            setDateIntercomByDateServerFromUtc(visitHistory.created_at),
                            null
                        )
                    )
                    intercomsVisitHistoryAdapter?.notifyItemRangeInserted(0, 2)
                    firstInsertIndex += 2
                }
            } catch (e: Exception) {
                getData()
            }
        }
        (this.parentFragment as? IntercomsFragment)?.showHideDeleteAllButton()
    }

    fun deleteVisitHistory(ids: ArrayList<Int>) {
        // Ids are sent in chunks of at most 200 by recursion; for example, 450 ids become requests
        // of 200, 200 and 50.
        if (ids.size > 200) {
            presenter.deleteVisitHistory(
                mainActivity,
                ArrayList(ids.subList(0, 200))
            )
            deleteVisitHistory(ArrayList(ids.subList(200, ids.lastIndex + 1)))
        } else presenter.deleteVisitHistory(
            mainActivity,
            ArrayList(ids)
        )
    }

    /**
     * Walks the rows while tracking the current header index and, for its group, the count of
     * records and of deleted records; a header is marked when its whole group is deleted, which is
     * checked at the next header or at the last row. Example: for [H, a, b, H, c] with a and b
     * deleted, indexes 1, 2 and then 0 are marked.
     */
    override fun deleteComplete(listDeletedIds: ArrayList<Int>) {
        val listIndexItemForRemove = arrayListOf<Int>()
        var dateWithCountDeletedIds = 0
        var countDatePosition = 0
        var sourceListWithoutDeletedIds = 0

        // Collect deleted items and date headers whose whole group was deleted
        intercomsVisitHistoryAdapter?.list?.forEachIndexed { currentIndex, it ->
            if (it.date != null) {
                if (sourceListWithoutDeletedIds != 0 && sourceListWithoutDeletedIds == dateWithCountDeletedIds) {
                    listIndexItemForRemove.add(countDatePosition)
                }
                sourceListWithoutDeletedIds = 0
                dateWithCountDeletedIds = 0
                countDatePosition = currentIndex
            } else {
                sourceListWithoutDeletedIds++
                if (listDeletedIds.contains(it.history?.id)) {
                    dateWithCountDeletedIds++
                    listIndexItemForRemove.add(currentIndex)
                }
                if (currentIndex == intercomsVisitHistoryAdapter?.list?.lastIndex) {
                    if (sourceListWithoutDeletedIds != 0 && sourceListWithoutDeletedIds == dateWithCountDeletedIds) {
                        listIndexItemForRemove.add(countDatePosition)
                    }
                }
            }
        }

        // Removing from the highest index down keeps each earlier index valid.
        listIndexItemForRemove.sort()
        listIndexItemForRemove.reversed().forEach {
            intercomsVisitHistoryAdapter?.list?.removeAt(it)
            intercomsVisitHistoryAdapter?.notifyItemRemoved(it)
        }
        // firstInsertIndex shrinks by the removed rows, clamped at 0.
        firstInsertIndex -= listIndexItemForRemove.size
        if (firstInsertIndex < 0) firstInsertIndex = 0
        if (hasNextPage) {
            // The page steps back by the number of whole pages deleted, then the page is reloaded
            // so records from later pages fill the gap; for example, with perPage 20 and 45
            // deleted, page drops by 2.
            page -= if (perPage != 0) listDeletedIds.size / perPage else 0
            if (page < 1) page = 1
            getData()
        } else {
            // With no further pages, an emptied list switches to the empty screen.
            if (intercomsVisitHistoryAdapter?.list.isNullOrEmpty())
                showVisitHistory(arrayListOf())
        }
    }

    /**
     * Ids of record rows only, with headers skipped; showVisitHistory uses them to filter
     * duplicates.
     */
    fun getHistoryItemsIds(): List<Int> {
        return intercomsVisitHistoryAdapter?.list?.filter { it.history != null }
            ?.map { it.history!!.id }
            ?: listOf()
    }

    /**
     * Counts all rows, headers included, unlike getHistoryItemsCount, which counts records only.
     */
    private fun getHistoryAllItemsCount(): Int {
        return intercomsVisitHistoryAdapter?.list?.size ?: 0
    }

    fun getHistoryItemsCount(): Int {
        return intercomsVisitHistoryAdapter?.list?.count { it.history != null } ?: 0
    }

    /**
     * Clears the rows but keeps the adapter object; because the list is then empty, the next
     * loaded page builds a new adapter from page 1.
     */
    fun updateListAfterDeleteIntercoms() {
        firstInsertIndex = 0
        val count = getHistoryAllItemsCount()
        intercomsVisitHistoryAdapter?.list?.clear()
        intercomsVisitHistoryAdapter?.notifyItemRangeRemoved(0, count)
        page = 1
        getData()
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        // Showing always applies, but hiding happens only when the parent's current pager page
        // matches screenNumber.
        if (show || (this.parentFragment as? IntercomsFragment)?.currentPagerPage == screenNumber)
            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
    }

    override fun showToast(text: String) {
        context?.let { showToast(text, it) }
    }

    override fun onDestroy() {
        // The presenter may not be injected if the fragment is destroyed before onViewCreated
        // runs.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
