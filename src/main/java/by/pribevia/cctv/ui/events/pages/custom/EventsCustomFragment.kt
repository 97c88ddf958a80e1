/*
 * Shows a paged, grouped list of custom camera analytics events and loads more pages as the user
 * scrolls to the bottom. On resume it either rebuilds from the activity's cached events or resets
 * paging and asks the presenter for page 1; results come back through showPaginationNext or
 * showPaginationError. Each batch is grouped by the chosen sort, and the first new group is merged
 * into the adapter's last group when they share a key. The page counters, the cached list, the
 * push counter and the saved scroll state live on the activity and are shared with it.
 */
package by.pribevia.cctv.ui.events.pages.custom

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
import by.pribevia.cctv.localData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.data.EventGroupData
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.events.pages.adapters.EventsAnalyticsAdapter
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.groupBySort
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.showToast
import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject

class EventsCustomFragment : BaseFragment(), EventsCustomContract.View,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Injected in onViewCreated, so it is not set before the view exists; onDestroy checks for
     * that.
     */
    @Inject
    lateinit var presenter: EventsCustomContract.Presenter

    /**
     * Adapter position where the next batch of groups is inserted; set from the group count in
     * initAdapter, then moved to the adapter's item count after each append.
     */
    private var firstInsertIndex = 0

    /**
     * Stays false in this class; it is passed to every adapter it builds.
     */
    private var needSkipMakeGroup = false

    /**
     * Set by the first connection error so that only one retry callback is ever added to
     * SingletonErrorHandler by this fragment.
     */
    private var hasErrorAlready = false

    /**
     * Groups built from the latest batch only; initAdapter hands the adapter a copy, so clearing
     * this list later does not empty the adapter.
     */
    private val listEventGroupData = ArrayList<EventGroupData>()
    var compositeDisposable = CompositeDisposable()
    /**
     * Every event loaded since the last refresh; used to drop repeated ids while the activity's
     * push counter is non-zero.
     */
    var list = ArrayList<VideocontrolEvent>()

    private var adapter: EventsAnalyticsAdapter? = null
    /**
     * True while a page request is in flight, so scrolling cannot fire a second request; both
     * result callbacks clear it.
     */
    private var isAlreadyLoadPage = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_events_page_analytics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must happen before attachView, which uses the presenter.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        requireView().findViewById<LinearLayoutCompat>(R.id.lnrFilters).setSafeOnClickListener {
            mainActivity.openFilterAnalyticsFragment(
                "analytic_cameras_custom"
            )
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)
            ?.setOnRefreshListener(this)
        // Despite the helper's name, the tint is colorPrimary.
        val red = ContextCompat.getColor(mainActivity, R.color.colorPrimary)

        fun setColorRedTint() {
            requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter)
                .setColorFilter(red)
        }
        // The clear-filter action is wired only when a filter is already active at view creation.
        if (EventHelper.hasFilterByType("analytic_cameras_custom")) {
            requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter)
                .setImageResource(R.drawable.icon_check_close)
            setColorRedTint()
            requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter)
                .setSafeOnClickListener {
                    // Saving an empty selection clears the filter; the icon is reset and the list
                    // reloaded from page 1.
                    EventHelper.saveFilters(
                        arrayListOf(),
                        0,
                        "analytic_cameras_custom"
                    )
                    requireView().findViewById<AppCompatImageView>(R.id.icCloseFilter)
                        .setImageResource(R.drawable.ic_filter_events)
                    setColorRedTint()
                    onRefresh()
                }
        }

    }

    override fun onResume() {
        super.onResume()

        // Hides the activity's full-screen loading overlay; the pull-to-refresh spinner shows
        // loading instead.
        showOrHideProgressBar(false)
        loadAllCamerasEvents()
    }

    /**
     * Chooses between a full reload and rebuilding from the events the activity already holds,
     * falling back to the empty screen when it holds none.
     */
    private fun loadAllCamerasEvents() {
        val listAllEventsCustom = mainActivity.listAllEventsCustom

        if (mainActivity.needLoadEventCustomAfterChangeSort || mainActivity.needReloadEvents) {
            onRefresh()
            // Only the sort flag is cleared here; needReloadEvents is not reset by this method.
            mainActivity.needLoadEventCustomAfterChangeSort = false
        } else {
            if (listAllEventsCustom.isNotEmpty()) {
                // Seeding only when empty keeps repeated resumes from adding the cached events
                // twice.
                if (list.isEmpty()) {
                    list.addAll(listAllEventsCustom.toList())
                }
                groupEventByDate(ArrayList(list))
            } else {
                initAdapter(action = "SHOW_EMPTY_SCREEN")

            }
        }
    }

    /**
     * Groups a batch and either builds the adapter from it, or, with needInitAdapter false,
     * appends it to the existing adapter with item-range notifications. An empty batch shows the
     * filtered empty screen only when no adapter or no items exist yet.
     */
    private fun groupEventByDate(
        listEvents: ArrayList<VideocontrolEvent>,
        needInitAdapter: Boolean = true
    ) {
        listEventGroupData.clear()
        listEventGroupData.addAll(groupBySort(listEvents))

        if (listEventGroupData.isNotEmpty()) {
            if (needInitAdapter) {
                initAdapter()
                // Restore runs only on this build path, right after the adapter is set, so a saved
                // scroll position applies to the fresh list.
                restoreRecyclerState()
            } else {
                // Merges the first new group into the last shown group when they share a group
                // key, so a group split across two pages appears once.
                if (isNeedJoinWithPrevious()) {
                    adapter?.listGroupData?.last()?.list?.addAll(listEventGroupData.first().list)

                    adapter?.lastChildHolder?.childAdapter?.list?.let {
                        // Captured before adding, so the range starts at the first new row: a
                        // child list of 5 receiving 3 events notifies insertion at 5 with count 3.
                        val positionStart = it.size
                        adapter?.lastChildHolder?.childAdapter?.list?.addAll(listEventGroupData.first().list)
                        adapter?.lastChildHolder?.childAdapter?.notifyItemRangeInserted(
                            positionStart,
                            listEventGroupData.first().list.size
                        )
                    }
                    // Removed so the merged group is not appended again as a separate group.
                    listEventGroupData.removeAt(0)
                }

                if (listEventGroupData.isNotEmpty()) {
                    adapter?.listGroupData?.addAll(listEventGroupData)
                    adapter?.notifyItemRangeInserted(firstInsertIndex, listEventGroupData.size)
                    // The next append starts after everything now shown.
                    firstInsertIndex = adapter!!.itemCount
                }

            }
        } else {

            if (adapter == null || adapter?.itemCount == 0) {
                initAdapter("SHOW_EMPTY_FILTERED_SCREEN")
            } else {
                if (needSkipMakeGroup) {
                    if (adapter == null || adapter?.itemCount == 0) {
                        initAdapter(action = "SHOW_EMPTY_SCREEN")
                    }
                }
            }
        }
    }

    private fun isNeedJoinWithPrevious(): Boolean {
        // Needs a non-null adapter with at least one group and a non-empty new batch. Under
        // "title", groups match on the first character of their titles, so "Alarm" and "Audit"
        // merge. Under "camera_name", titles must be equal. Any other sort compares the titles as
        // server dates, ignoring time.
        return when (prefs.chosenSortMarks) {
            "title" ->
                adapter!!.listGroupData.last().groupTitle.first() ==
                        listEventGroupData.first().groupTitle.first()
            "camera_name" ->
                adapter!!.listGroupData.last().groupTitle ==
                        listEventGroupData.first().groupTitle
            else ->
                compareDatesServerWithoutTime(
                    adapter!!.listGroupData.last().groupTitle,
                    listEventGroupData.first().groupTitle
                )
        }
    }

    /**
     * Builds a new adapter when none exists, when the RecyclerView has none, or when an action
     * such as an empty-screen state is requested. In every case it resets the insert index and
     * re-attaches the paging scroll listener.
     */
    private fun initAdapter(action: String = "") {
        if (adapter == null || requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.adapter == null || action.isNotEmpty()) {

            // With an action, the groups are replaced by one placeholder group with no events, and
            // the action string goes to the adapter.
            if (action.isNotEmpty()) {
                listEventGroupData.clear()
                listEventGroupData.add(EventGroupData("", arrayListOf()))
            }

            adapter = EventsAnalyticsAdapter(
                ArrayList(listEventGroupData),
                mainActivity,
                needSkipMakeGroup,
                action,
                "",
                "analytics_cases"
            )
            adapter?.onClickItem = setOnClickItem@{ event ->
                val from = event.from ?: event.created_at

                event.camera?.let { camera ->

                    val permission = userStorage.userData?.permissions ?: arrayListOf()
                    // Without the "archives-show" permission only a toast is shown, and neither
                    // the archive nor the bottom sheet opens.
                    if (permission.firstOrNull { it.name == "archives-show" } == null) {
                        showToast(getStringForLayoutByKey("err_archive_permission_deny"))
                        return@setOnClickItem
                    }

                    // The archive is opened only when the event is not earlier than the camera's archive start
                    if (!camera.start_at.isNullOrEmpty() && !from.isNullOrEmpty() && !setCalendarByDateServer(
                            camera.start_at!!
                        ).after(setCalendarByDateServer(from))
                    ) {
                        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                            if (activity is MainActivity) {

                                val (folder, childPosition) = mainActivity.getChildCamerasForShow(
                                    camera
                                )
                                // Only the start time is filled in the event passed on; the last
                                // argument tells whether the parent EventsFragment holds model
                                // data.
                                showCheckWifiDialog(
                                    mainActivity,
                                    folder,
                                    childPosition,
                                    VideocontrolEvent(
                                        null, null, null,
                                        null, null, null, from
                                    ),
                                    (parentFragment as? EventsFragment)?.modelData != null
                                ) {
                                    // Runs as the dialog's continuation: it resets the
                                    // shown-events stream setting to show all, then saves the list
                                    // position so it can be restored on return.
                                    prefs.streamShowedEvents = (
                                        listOf(
                                            Pair(
                                                prefs.EVENTS_SHOW_ALL,
                                                getStringForLayoutByKey("display_all")
                                            )
                                        )
                                    )

                                    saveRecyclerState()

                                }
                            }
                        }
                        // Returning here keeps the bottom sheet from opening after the archive
                        // path was taken.
                        return@setOnClickItem
                    }

                    mainActivity.showHideBottomSheetMarks(
                        isNeedShow = true,
                        mark = event
                    )
                }

            }
            adapter?.onClickOption = { event ->
                mainActivity.showHideBottomSheetMarks(
                    isNeedShow = true,
                    mark = event
                )
            }

            requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)
                ?.setHasFixedSize(true)

            val layoutManager =
                LinearLayoutManager(this.activity)

            requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)
                ?.setLayoutManager(layoutManager)
            requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.adapter =
                adapter

        }
        // After a build this equals the number of groups given to the adapter, which is where the
        // first append goes.
        firstInsertIndex = listEventGroupData.size

        // Cleared first because initAdapter runs repeatedly and listeners would otherwise stack.
        requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Fires at the bottom edge (direction 1 is downward) when no load is running
                    // and another page exists. nextLoadPageMarks advances only when the response
                    // has a next link, so after the last page it equals currentLoadPageMarks and
                    // paging stops.
                    if (!recyclerView.canScrollVertically(1)
                        && !isAlreadyLoadPage &&
                        baseActivity.nextLoadPageMarks != baseActivity.currentLoadPageMarks
                    ) {
                        loadPaginationMarks()
                    }
                }
            })
    }


    /**
     * Requests the page in nextLoadPageMarks, marking it current. Chosen filter ids with no id
     * become 0, and an empty selection is sent as null rather than an empty list.
     */
    private fun loadPaginationMarks() {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            if (activity is MainActivity) {
                isAlreadyLoadPage = true
                baseActivity.currentLoadPageMarks = baseActivity.nextLoadPageMarks
                presenter.getAllEvents(
                    baseActivity.nextLoadPageMarks.toString(),
                    localData.analyticFilters.analytic_cameras_custom.filter { it.isChosen }
                        .map { it.id ?: 0 }.toList().ifEmpty { null },
                    requireContext()
                )
            }
        }

    }

    /**
     * Ends the in-flight state, advances the page counter if the server reports a next page, and
     * appends the events. The adapter is built only when refresh or view destruction left it null.
     */
    override fun showPaginationNext(result: ApiResponseEvents) {
        isAlreadyLoadPage = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)
            ?.isRefreshing = false
        result.links.next?.let {
            baseActivity.nextLoadPageMarks++
        }
        result.data?.let { listResult ->

            if (mainActivity.pushCreateDeleteCounter == 0) {
                // Grouping runs before list is extended; in the other branch the duplicate filter
                // needs the ids loaded before this page.
                groupEventByDate(ArrayList(listResult), (adapter == null))

                list.addAll(listResult)
                setMarksAll(list)
            } else {

                // While the push counter is non-zero, events whose id is already loaded are
                // dropped.
                val old = list.map { it.id }
                val depleted = listResult.filter { !old.contains(it.id) }
                groupEventByDate(ArrayList(depleted), (adapter == null))
                list.addAll(ArrayList(depleted))
                setMarksAll(list)

                // Decreased by the whole page size, not the kept count, and clamped at zero: a
                // counter of 3 after a 20-event page becomes 0.
                mainActivity.pushCreateDeleteCounter -= listResult.size

                if (mainActivity.pushCreateDeleteCounter < 0) {
                    mainActivity.pushCreateDeleteCounter = 0
                }
            }

        }
    }

    /**
     * Rolls back the page marker so the same page can be requested again. Example: a failed page 3
     * leaves next 3 and current 2, so the next bottom scroll retries page 3.
     */
    override fun showPaginationError(error: Throwable) {
        isAlreadyLoadPage = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)
            ?.isRefreshing = true
        baseActivity.currentLoadPageMarks--


        when (error) {
            is ConnectException,
            is SocketTimeoutException,
            is UnknownHostException -> {
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    if (activity is MainActivity) {
                        mainActivity.showHideErrorScreen("ERROR_TYPE_CONNECTION")
                    }
                }

                if (!hasErrorAlready) {
                    hasErrorAlready = true
                    // The retry refreshes fully when an empty-screen adapter is showing; otherwise
                    // it retries only the next page.
                    SingletonErrorHandler.instance.callbackList.add {

                        if (adapter?.action?.isNotEmpty() == true) {
                            onRefresh()
                        } else {
                            loadPaginationMarks()
                        }
                    }
                }
            }
            else -> {

                showToast(getStringForLayoutByKey("err_common"))
            }
        }
        // After one second, unless the view is gone, shows the empty screen when nothing is loaded
        // and stops the spinner turned on above.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view == null) return@postDelayed
            if (adapter == null || adapter?.itemCount == 0) {
                initAdapter(action = "SHOW_EMPTY_SCREEN")
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)
                ?.isRefreshing = false
        }, 1000)
    }

    /**
     * Dropping the adapter makes the next page result build a fresh one, since showPaginationNext
     * passes adapter == null as needInitAdapter.
     */
    override fun onRefresh() {
        adapter = null
        list.clear()

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing =
            true
        // Paging restarts at 1 and the push counter is zeroed so that no events are filtered as
        // duplicates.
        baseActivity.nextLoadPageMarks = 1
        mainActivity.pushCreateDeleteCounter = 0
       loadPaginationMarks()
    }

    /**
     * Stores the list position on the activity for the next adapter build. Any failure, such as
     * requireView with no view or a missing layout manager, is ignored and nothing is saved.
     */
    fun saveRecyclerState() {
        try {
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)
            mainActivity.savedRecyclerState =
                (rv?.layoutManager!! as LinearLayoutManager).onSaveInstanceState()
            mainActivity.needRestoreMarks = true
        } catch (_: Exception) {
        }
    }

    /**
     * One-shot restore: the saved state is applied once and then cleared, so later rebuilds start
     * at the top.
     */
    private fun restoreRecyclerState() {
        try {

            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                if (activity is MainActivity) {
                    if (mainActivity.needRestoreMarks && mainActivity.savedRecyclerState != null) {

                        requireView().findViewById<RecyclerView>(R.id.rv_list_events_analytics)?.layoutManager?.onRestoreInstanceState(
                            mainActivity.savedRecyclerState
                        )
                        mainActivity.savedRecyclerState = null
                        mainActivity.needRestoreMarks = false
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * screenNumber is not used; the visibility of the activity's frame_loading view is set by
     * passing !show to isGone.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            if (activity is MainActivity) {
                mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
            }
        }
    }

    /**
     * Skipped when the fragment is detached, because requireContext would throw.
     */
    override fun showToast(text: String) {
        if (context != null) {
            showToast(text, requireContext())
        }
    }

    override fun onDestroyView() {

        // Cleared so the recreated view gets a new adapter, since initAdapter builds one whenever
        // this is null.
        adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter is set only once a view was created, so this check avoids touching an
        // uninitialized lateinit.
        if (this::presenter.isInitialized) {
            presenter.run {
                detachView(this@EventsCustomFragment)
                destroy()
            }
        }
        super.onDestroy()
    }
}
