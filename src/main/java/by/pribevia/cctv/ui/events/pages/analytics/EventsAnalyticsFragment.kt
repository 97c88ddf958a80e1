/*
 * Shows analytics events in a RecyclerView as grouped sections, loaded page by page through the
 * injected presenter. Events are appended to the flat `list`, grouped with groupBySort, and either
 * handed to a freshly built EventsAnalyticsAdapter or appended to the one already shown. Paging
 * state lives on the activity, not here: nextLoadPageEventAnalytic, currentLoadPageEventAnalytic
 * and pushCreateDeleteCounter persist across fragment instances. onRefresh resets that state and
 * drops the adapter, so the next successful page rebuilds the list from scratch.
 */
package by.pribevia.cctv.ui.events.pages.analytics

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.EventGroupData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.getLocalData
import by.pribevia.cctv.getUserStorage
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.events.pages.adapters.EventsAnalyticsAdapter
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.groupBySort
import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject

class EventsAnalyticsFragment : BaseFragment(), EventsAnalyticsContract.View,
    SwipeRefreshLayout.OnRefreshListener {


    /**
     * Filled by App.appComponent injection in onViewCreated; onDestroy checks isInitialized
     * because injection may never have run.
     */
    @Inject
    lateinit var presenter: EventsAnalyticsContract.Presenter

    /**
     * Every event loaded since the last refresh, across all pages; after each page it is also
     * handed to setEventsAnalyticAll.
     */
    var list: ArrayList<VideocontrolEvent> = ArrayList()
    /**
     * Groups built from the latest batch only; it is cleared and refilled on every call to
     * groupEventByDate.
     */
    private val listEventGroupData = ArrayList<EventGroupData>()
    private var adapter: EventsAnalyticsAdapter? = null
    /**
     * True while a page request is in flight, so reaching the bottom again does not fire a second
     * request.
     */
    private var isAlreadyLoadPage = false
    private var needSkipMakeGroup = false
    /**
     * Adapter index where newly grouped sections are inserted when a page is appended rather than
     * rebuilt.
     */
    private var firstInsertIndex = 0




    var compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_events_page_analytics, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before attachView, since presenter is lateinit.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        requireView().findViewById<LinearLayoutCompat>(R.id.lnrFilters).setSafeOnClickListener {
            mainActivity.openFilterAnalyticsFragment("analytic_cameras_analytics")
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.setOnRefreshListener(this)
        val colorFilter = ContextCompat.getColor(mainActivity, R.color.colorPrimary)

        // Reapplies the primary tint after each setImageResource swap on icCloseFilter.
        fun changeIcColorFilter() {
            requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter).setColorFilter(colorFilter)
        }

        if (EventHelper.hasFilterByType("analytic_cameras_analytics")) {

            requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter).setImageResource(R.drawable.icon_check_close)
            changeIcColorFilter()
            // Clearing passes an empty list to EventHelper.saveFilters for the same key, restores
            // the filter icon and reloads from page 1.
            requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter).setSafeOnClickListener {
                  EventHelper.saveFilters(ArrayList(), 0, "analytic_cameras_analytics")
                requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter).setImageResource(R.drawable.ic_filter_events)
                changeIcColorFilter()
                onRefresh()
            }
        }


    }

    override fun onResume() {
        super.onResume()
        showOrHideProgressBar(false)
        // Reuses the events cached on the activity unless a reload was flagged.
        loadAllCamerasEvents()
    }

    private fun loadAllCamerasEvents() {
        val listEvents = ArrayList(mainActivity.listAllEventsAnalytic)
        // Only the sort flag is reset here; needReloadEvents is left as it is.
        if (mainActivity.needLoadEventAnalyticAfterChangeSort || mainActivity.needReloadEvents) {
            onRefresh()
            mainActivity.needLoadEventAnalyticAfterChangeSort = false
        } else {
            if (listEvents.isNotEmpty()) {
                // The cache fills `list` only when it is empty, so events already paged in are
                // kept when the fragment resumes.
                if (list.isEmpty())
                    list.addAll(ArrayList(listEvents))
                groupEventByDate(ArrayList(list))
            } else {
                initAdapter("SHOW_EMPTY_SCREEN")
            }
        }
    }

    /**
     * With needInitAdapter true the adapter is rebuilt and scroll state restored; otherwise the
     * batch is appended to the adapter already shown.
     */
    private fun groupEventByDate(listEvents: ArrayList<VideocontrolEvent>, needInitAdapter: Boolean = true) {
        listEventGroupData.clear()
        listEventGroupData.addAll(groupBySort(listEvents))
        if (listEventGroupData.isNotEmpty()) {
            if (needInitAdapter) {
                initAdapter()
                restoreRecyclerState()
            } else {

                // If the first new section has the same key as the last shown one, its events join
                // that section instead of making a duplicate header. Example: the last shown
                // section is a date, and the new page starts with more events from that date, so
                // they are added to it and only the remaining sections are inserted.
                if (isNeedJoinWithPrevious()) {
                    adapter?.listGroupData?.last()?.list?.addAll(listEventGroupData.first().list)
                    // The visible child list of the last section is updated directly and notified
                    // over its own range, so the open section grows without rebinding.
                    adapter?.lastChildHolder?.childAdapter?.let {
                        val lastSize = it.list.size
                        it.list?.addAll(listEventGroupData.first().list)
                        it.notifyItemRangeInserted(lastSize, listEventGroupData.first().list.size)
                    }
                    listEventGroupData.removeAt(0)
                }
                if (listEventGroupData.isNotEmpty()) {
                    adapter?.listGroupData?.addAll(listEventGroupData)
                    adapter?.notifyItemRangeInserted(firstInsertIndex, listEventGroupData.size)
                    // The next append starts after everything now shown. Example: 3 sections
                    // shown, 2 new ones with none joined are inserted at index 3, and the index
                    // becomes the adapter's new item count.
                    firstInsertIndex = adapter!!.itemCount
                }
            }
        } else if (adapter != null && adapter!!.itemCount != 0) {
            if (needSkipMakeGroup && (adapter == null || adapter!!.itemCount == 0)) {
                initAdapter("SHOW_EMPTY_SCREEN")
            }
        } else {
            // An empty result with nothing on screen means the filters matched no events.
            initAdapter("SHOW_EMPTY_FILTERED_SCREEN")
        }
    }

    // Whether the first new group continues the last group already shown
    private fun isNeedJoinWithPrevious() = when (prefs.chosenSortMarks) {
        "title" -> adapter!!.listGroupData.last().groupTitle.first() == listEventGroupData.first().groupTitle.first()
        "camera_name" -> adapter!!.listGroupData.last().groupTitle == listEventGroupData.first().groupTitle
        else -> adapter!!.listGroupData.last().groupTitle.compareDatesServerWithoutTime(listEventGroupData.first().groupTitle)
    }

    private fun initAdapter(action: String = "") {
        // The adapter is rebuilt when none exists, when the RecyclerView lost it, or when an
        // empty-state action is requested.
        if (adapter == null || requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.adapter == null || action.isNotEmpty()) {

            // An empty-state adapter still gets one placeholder section with an empty title and
            // list, alongside the action string.
            if (action.isNotEmpty()) {
                listEventGroupData.clear()
                listEventGroupData.add(EventGroupData("", arrayListOf()))
            }
            // The adapter receives a copy, so the later clear() of listEventGroupData in
            // groupEventByDate does not empty what is displayed.
            adapter = EventsAnalyticsAdapter(
                ArrayList(listEventGroupData),
                mainActivity,
                needSkipMakeGroup, action, "", "analytics_events"
            )

            // The event time is `from`, falling back to created_at. Marks without a camera do
            // nothing when tapped.
            adapter?.onClickItem = setOnClickItem@{ mark ->
                val from = mark.from ?: mark.created_at
                mark.camera?.let { camera ->
                    val allowViewArchives = getUserStorage().userData?.permissions?.any { permission ->
                        permission.name == "archives-show"
                    } ?: false

                    // Without the "archives-show" permission only a toast is shown and no sheet
                    // opens.
                    if (!allowViewArchives) {
                        showToast(getStringForLayoutByKey("err_archive_permission_deny"))
                        return@setOnClickItem
                    }
                    val cameraDate = camera.start_at
                    if (!cameraDate.isNullOrEmpty() && !from.isNullOrEmpty()) {
                        // Archive playback is offered only when the camera started at or before
                        // the event. If it started later, or either date is missing, the marks
                        // bottom sheet opens instead.
                        if (!cameraDate.setCalendarByDateServer().after(from.setCalendarByDateServer())) {
                            if (activity != null && (!requireActivity().isDestroyed && !requireActivity().isFinishing) && activity is MainActivity) {
                                val listCameras = mainActivity.getChildCamerasForShow(camera)
                                showCheckWifiDialog(
                                    mainActivity,
                                    listCameras.first,
                                    listCameras.second,
                                    VideocontrolEvent(from = from),
                                    (parentFragment as? EventsFragment)?.modelData != null
                                ) {
                                    prefs.streamShowedEvents = listOf(Pair(prefs.EVENTS_SHOW_ALL, getStringForLayoutByKey("display_all")))
                                    // Scroll position is saved so the list can return to the same
                                    // place via restoreRecyclerState.
                                    saveRecyclerState()
                                }
                            }
                            return@setOnClickItem
                        }
                    }
                    mainActivity.showHideBottomSheetMarks(true, mark)
                }
            }

            adapter!!.onClickOption = { mark ->
                mainActivity.showHideBottomSheetMarks(true, mark)
            }

            requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.setHasFixedSize(true)
            val linearLayoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.layoutManager = linearLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.adapter = adapter
        }
        // Reset here even when the adapter is kept, so appends continue after the current section
        // count.
        firstInsertIndex = listEventGroupData.size
        // initAdapter runs on every rebuild; clearing first keeps exactly one bottom-of-list
        // listener.
        requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) is false once the list is at its bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    // Pages match once the last page has been requested, because next only
                    // advances when the server reports a further page.
                    if (!isAlreadyLoadPage && baseActivity.nextLoadPageEventAnalytic != baseActivity.currentLoadPageEventAnalytic) {
                        loadPaginationMarks()
                    }
                }
            }
        })
    }

    private fun loadPaginationMarks() {
        if (activity != null && (!requireActivity().isDestroyed && !requireActivity().isFinishing) && activity is MainActivity) {
            isAlreadyLoadPage = true
            // Marks the page as requested before the call; showPaginationError steps it back so
            // the page can be retried.
            baseActivity.currentLoadPageEventAnalytic = baseActivity.nextLoadPageEventAnalytic
            // Only chosen filter entries are sent; a missing name becomes "" and a missing id
            // becomes 0.
            val chosenEvents = getLocalData().analyticFilters.analytic_events.filter { it.isChosen }.map { it.name ?: "" }
            val chosenTypes = getLocalData().analyticFilters.analytic_types.filter { it.isChosen }.map { it.name ?: "" }
            val chosenCameras = getLocalData().analyticFilters.analytic_cameras_analytics.filter { it.isChosen }.map { it.id ?: 0 }
            val chosenCases= getLocalData().analyticFilters.analytic_cases.filter { it.isChosen }.map { it.id ?: 0 }

            presenter.getAllEvents(
                baseActivity.nextLoadPageEventAnalytic.toString(),
                chosenEvents.ifEmpty { null },
                chosenTypes.ifEmpty { null },
                chosenCameras.ifEmpty { null },
                chosenCases.ifEmpty { null },
                requireContext()
            )
        }
    }

    override fun showPaginationNext(result: ApiResponseEvents) {
        isAlreadyLoadPage = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = false

        // Without a next link the counter stays equal to currentLoadPageEventAnalytic, which stops
        // further scroll loads. Example: page 2 is requested, current is 2, and next stays 2 on
        // the last page.
        if (result.links.next != null) {
            baseActivity.nextLoadPageEventAnalytic++
        }

        result.data?.let {

            if (mainActivity.pushCreateDeleteCounter == 0) {
                // A null adapter, as after onRefresh, makes this batch rebuild the list rather
                // than append to it.
                groupEventByDate(ArrayList(it), adapter == null)
                list.addAll(it)
                setEventsAnalyticAll(list)
            } else {
                // While pushCreateDeleteCounter is above zero, incoming events whose ids are
                // already in `list` are dropped before grouping.
                val filterEventsIds = list.map { it.id }
                val listNew = ArrayList(it.filter { it.id !in filterEventsIds })
                groupEventByDate(ArrayList(listNew), adapter == null)
                list.addAll(ArrayList(listNew))
                setEventsAnalyticAll(list)
                // The counter drops by the whole page size, not by the number of events kept, and
                // is floored at 0. Example: 5 minus a 20-event page gives -15, which is set to 0.
                mainActivity.pushCreateDeleteCounter -= it.size
                if (mainActivity.pushCreateDeleteCounter < 0) mainActivity.pushCreateDeleteCounter = 0
            }
        }
    }

    /**
     * Makes sure the retry callback is added to SingletonErrorHandler only once per fragment
     * instance.
     */
    private var hasErrorAlready = false
    override fun showPaginationError(error: Throwable) {
        isAlreadyLoadPage = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = true
        // Stepping current back makes it differ from next again, so reaching the bottom retries
        // the same page.
        baseActivity.currentLoadPageEventAnalytic--

        when (error) {
            is ConnectException, is SocketTimeoutException, is UnknownHostException -> {
                if (activity != null && (!requireActivity().isDestroyed && !requireActivity().isFinishing) && activity is MainActivity) {
                    mainActivity.showHideErrorScreen("ERROR_TYPE_CONNECTION")
                }
                if (!hasErrorAlready) {
                    hasErrorAlready = true
                    // On retry, an adapter showing an empty-state action reloads from page 1;
                    // otherwise the failed page is requested again.
                    SingletonErrorHandler.instance.callbackList.add {
                        if (!adapter?.action.isNullOrEmpty()) onRefresh()
                        else loadPaginationMarks()
                    }
                }
            }

            else -> showToast(getStringForLayoutByKey("err_common"))
        }
        // After one second, the spinner is stopped and an empty screen is shown if nothing is
        // listed. The view check skips this if the view was destroyed in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view == null) return@postDelayed
            if (adapter == null || adapter!!.itemCount == 0) {
                initAdapter("SHOW_EMPTY_SCREEN")
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = false
        }, 1000)
    }

    override fun onRefresh() {
        // Dropping the adapter makes the next successful page rebuild the list instead of
        // appending to stale sections.
        adapter = null
        list.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = true
        baseActivity.nextLoadPageEventAnalytic = 1
        mainActivity.pushCreateDeleteCounter = 0
        loadPaginationMarks()
    }

    fun saveRecyclerState() {
        try {
            // A missing layout manager makes the cast throw, and the exception is swallowed, so
            // nothing is saved.
            val linearLayoutManager = requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.layoutManager as LinearLayoutManager
            mainActivity.savedRecyclerState = linearLayoutManager.onSaveInstanceState()
            mainActivity.needRestoreMarks = true
        } catch (_: Exception) {

        }
    }

    private fun restoreRecyclerState() {
        try {
            if (activity != null && (!requireActivity().isDestroyed && !requireActivity().isFinishing) && activity is MainActivity) {
                // Restores only once: both the state and the flag are cleared after use.
                if (mainActivity.needRestoreMarks && mainActivity.savedRecyclerState != null) {
                    requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.layoutManager?.onRestoreInstanceState(mainActivity.savedRecyclerState)
                    mainActivity.savedRecyclerState = null
                    mainActivity.needRestoreMarks = false
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        if (activity != null && (!requireActivity().isDestroyed && !requireActivity().isFinishing) && activity is MainActivity) {
            // Toggles the activity-level frame_loading overlay, not a view in this fragment.
            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
        }
    }

    override fun showToast(text: String) {
        context?.let { showToast(text, it) }
    }

    override fun onDestroyView() {
        // The adapter belongs to the destroyed view; with it null, the next load builds a fresh
        // one.
        adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (this::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

}
