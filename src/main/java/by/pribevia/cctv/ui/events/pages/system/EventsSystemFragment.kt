/*
 * Shows the system analytics events as a grouped, paged list inside a pull-to-refresh view. Pages
 * are requested through the presenter, which calls back into showPaginationNext or
 * showPaginationError. Each page is grouped by groupBySort and either builds a new
 * EventsAnalyticsAdapter or is appended to the current one. The page counters on baseActivity and
 * the push counter and event cache on mainActivity are shared with other screens. onRefresh resets
 * these values and restarts from page 1.
 */
package by.pribevia.cctv.ui.events.pages.system

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.data.EventGroupData
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.events.pages.adapters.EventsAnalyticsAdapter
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.groupBySort
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.isGone

import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_events_page_analytics.*

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.inject.Inject

class EventsSystemFragment : BaseFragment(),EventsSystemContract.View,SwipeRefreshLayout.OnRefreshListener {

    @Inject
    lateinit var presenter : EventsSystemContract.Presenter
    var compositeDisposable = CompositeDisposable()
    /**
     * Set on the first connection error and never cleared here, so the retry callback is added to
     * SingletonErrorHandler at most once per fragment instance.
     */
    private var hasErrorAlready = false
    /**
     * True while a page request is in flight, so the scroll listener cannot start a second request
     * until showPaginationNext or showPaginationError clears it.
     */
    private var isAlreadyLoadPage = false
    /**
     * Every event loaded so far across pages. It is used to regroup on resume and to find
     * duplicate ids while pushes are pending.
     */
    var list = java.util.ArrayList<VideocontrolEvent>()
    private val listEventGroupData = ArrayList<EventGroupData>()
    /**
     * Outer adapter position where the next appended groups are announced. initAdapter sets it to
     * the group count, and each append sets it to the adapter's itemCount.
     */
    private var firstInsertIndex = 0
    private var adapter : EventsAnalyticsAdapter? = null
    private var needSkipMakeGroup = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_events_page_analytics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before attachView, because reading the lateinit presenter before
        // assignment throws.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        lnrFilters.setSafeOnClickListener {
            mainActivity.openFilterAnalyticsFragment("analytic_cameras_system")
        }
        refresh_progress_bar?.setOnRefreshListener(this)
        var colorCheck = ContextCompat.getColor(mainActivity, R.color.colorPrimary)
        val tintChecked = {
            icCloseFilter.setColorFilter(colorCheck)
        }
        // Only with a saved filter does the icon act as a clear button: it saves an empty
        // selection and reloads from page 1.
        if(EventHelper.hasFilterByType("analytic_cameras_system")){
            icCloseFilter.setImageResource(R.drawable.icon_check_close)
            tintChecked()
            icCloseFilter.setSafeOnClickListener {
                EventHelper.saveFilters(ArrayList(),0,"analytic_cameras_system")
                icCloseFilter.setImageResource(R.drawable.ic_filter_events)
                tintChecked()
                onRefresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showOrHideProgressBar(false)
        loadAllCamerasEvents()
    }

    private fun loadAllCamerasEvents(){
        var listAllEventsSyst = mainActivity.listAllEventsSystem
        // Either flag forces a full reload, but only the sort flag is cleared here.
        if(mainActivity.needLoadEventSystemAfterChangeSort || mainActivity.needReloadEvents){
            onRefresh()
            mainActivity.needLoadEventSystemAfterChangeSort = false
        }
        else{
            if(listAllEventsSyst.isNotEmpty()){
                // The cache is copied only into an empty list, so repeated resumes do not
                // duplicate events.
                if(list.isEmpty()){
                    list.addAll(java.util.ArrayList(listAllEventsSyst))
                }
                groupEventByDate(ArrayList(list))
            }
            else{
                initAdapter("SHOW_EMPTY_SCREEN")
            }
        }
    }

    /**
     * With needInitAdapter the groups replace the adapter. Otherwise they are appended, and the
     * first new group may merge into the last shown group. Example: the last group is dated 12.03
     * and the new page starts with 12.03 events, so those events join the last group, the
     * remaining groups are appended at firstInsertIndex, and firstInsertIndex becomes the new
     * itemCount.
     */
    private fun groupEventByDate(listEvents : ArrayList<VideocontrolEvent>,needInitAdapter : Boolean = true){
        listEventGroupData.clear()
        listEventGroupData.addAll(groupBySort(listEvents))
        if(listEventGroupData.isNotEmpty()){
            if(needInitAdapter){
                initAdapter()
                restoreRecyclerState()
            }
            else{
                if(isNeedJoinWithPrevious()){
                    // The events go into the group data and also into the bound child adapter's
                    // list. The child is notified from its old size, and only when a last child
                    // holder exists.
                    adapter?.listGroupData?.last()?.list?.addAll(listEventGroupData.first().list)
                    var laySizeOld = adapter?.lastChildHolder?.childAdapter?.list?.size
                    if(laySizeOld != null){
                        adapter?.lastChildHolder?.childAdapter?.list?.addAll(listEventGroupData.first().list)
                        adapter?.lastChildHolder?.childAdapter?.notifyItemRangeInserted(laySizeOld,listEventGroupData.first().list.size)
                    }
                    listEventGroupData.removeAt(0)
                }
                if(listEventGroupData.isNotEmpty()){
                    adapter?.listGroupData?.addAll(listEventGroupData)
                    adapter?.notifyItemRangeInserted(firstInsertIndex,listEventGroupData.size)
                    firstInsertIndex = adapter!!.itemCount
                }
            }
        }
        else{
            // When nothing was grouped and there is no populated adapter, the filtered empty
            // screen is shown. A page that adds no groups to a list that is already filled leaves
            // it as it is.
            if(adapter != null && adapter?.itemCount != 0){
                if(needSkipMakeGroup){
                    if(adapter == null || adapter?.itemCount == 0){
                        initAdapter("SHOW_EMPTY_SCREEN")
                    }
                }
            }
            else initAdapter("SHOW_EMPTY_FILTERED_SCREEN")
        }
    }

    /**
     * Reads adapter with !!, so it is only valid in the append path where an adapter exists.
     * "title" sort compares first characters, for example "Alpha" and "Apex" both start with 'A'
     * and join. "camera_name" compares whole titles. Any other sort compares dates without time.
     */
    private fun isNeedJoinWithPrevious() : Boolean{
        var isNeed = false
        when(prefs.chosenSortMarks){
            "title" -> {
                if(adapter!!.listGroupData?.last()?.groupTitle?.firstOrNull() == listEventGroupData.first().groupTitle.first())
                    isNeed = true
            }
            "camera_name" -> {
                if(adapter!!.listGroupData?.last()?.groupTitle == listEventGroupData.first().groupTitle)
                    isNeed = true
            }
            else -> {
                if(compareDatesServerWithoutTime(adapter!!.listGroupData?.last()?.groupTitle,listEventGroupData.first().groupTitle)) isNeed = true
            }
        }
        return isNeed
    }

    /**
     * A non-empty action, such as an empty-screen mode, always builds a new adapter around a
     * single blank placeholder group. Without an action, an adapter is built only if none exists
     * or the RecyclerView has none.
     */
    private fun initAdapter(action : String = ""){
        if(adapter == null || rv_list_events_analytics?.adapter == null || action.isNotEmpty()){
            if(action.isNotEmpty()){
                listEventGroupData.clear()
                listEventGroupData.add(EventGroupData("", ArrayList()))
            }
            adapter = EventsAnalyticsAdapter(
                ArrayList(listEventGroupData),
                mainActivity as Activity,
                needSkipMakeGroup,
                action,
                "",
                "analytics_types"
            )
            adapter?.let {
                it.onClickItem = { event ->

                }
                it.onClickOption = { event ->
                    mainActivity.showHideBottomSheetMarks(true,event)
                }
                rv_list_events_analytics?.setHasFixedSize(true)
                val layoutManager = LinearLayoutManager(activity)
                rv_list_events_analytics?.layoutManager = layoutManager
                rv_list_events_analytics?.adapter = adapter
            }
        }
        firstInsertIndex = listEventGroupData.size
        // Clearing first keeps repeated initAdapter calls from stacking scroll listeners that
        // would each request pages.
        rv_list_events_analytics?.clearOnScrollListeners()
        rv_list_events_analytics?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Example: after a refresh, next and current are both 1. A response with
                // links.next raises next to 2, so reaching the bottom loads page 2. Without
                // links.next both stay equal and paging stops.
                if(!recyclerView.canScrollVertically(1) && !isAlreadyLoadPage){
                    if(baseActivity.nextLoadPageEventSystem != baseActivity.currentLoadPageEventSystem){
                        loadPaginationMarks()
                    }
                }
            }
        })
    }

    private fun loadPaginationMarks(){
        if (activity != null && requireActivity().isDestroyed.not() && requireActivity().isFinishing.not() && activity is MainActivity){
            isAlreadyLoadPage = true
            baseActivity.currentLoadPageEventSystem = baseActivity.nextLoadPageEventSystem
            // Null filter ids become 0, and an empty selection is sent as null.
            val chosenTypes = localData.analyticFilters.analytic_cameras_system.filter { it.isChosen }.map { it.id ?: 0 }
            val presenter = presenter
            val pageNumber = baseActivity.nextLoadPageEventSystem.toString()
            val chosenTypesNotNull = chosenTypes.ifEmpty { null }
            presenter.getAllEvents(pageNumber, chosenTypesNotNull, requireContext())
        }
    }

    override fun showPaginationNext(result: ApiResponseEvents) {
        isAlreadyLoadPage = false
        refresh_progress_bar?.isRefreshing = false
        // next is raised only when the server reports another page, which is what lets the scroll
        // listener continue.
        if(result.links.next != null){
            baseActivity.nextLoadPageEventSystem++
        }
        if(result.data != null){
            // While pushes are counted, events whose ids are already in list are dropped. The
            // counter is then reduced by the raw page size and clamped at 0. For example, a
            // counter of 3 with a page of 20 goes to -17 and is clamped to 0.
            if(mainActivity.pushCreateDeleteCounter == 0){
                // A null adapter means this is the first page after a refresh, so a new adapter is
                // built.
                groupEventByDate(ArrayList(result.data!!),adapter == null)
                list.addAll(ArrayList(result.data!!))
                setEventsAll(list)
            }
            else{
                // Skip events already added through push notifications
                val listAllId = ArrayList(list.map { v -> v.id })
                var newList = ArrayList(result.data!!).filter { !listAllId.contains(it.id) }
                groupEventByDate(ArrayList(newList),adapter == null)
                list.addAll(ArrayList(newList))
                setEventsAll(list)
                mainActivity.pushCreateDeleteCounter -= result.data!!.size
                if(mainActivity.pushCreateDeleteCounter < 0){
                    mainActivity.pushCreateDeleteCounter = 0
                }
            }
        }
    }

    override fun showPaginationError(error: Throwable) {
        isAlreadyLoadPage = false
        refresh_progress_bar?.isRefreshing = true
        // Rolling current back lets the next scroll request the same page again. For example,
        // next=2 and current=2 becomes current=1, so 2 != 1 again.
        baseActivity.currentLoadPageEventSystem--
        when (error) {
            is ConnectException,
            is SocketTimeoutException, is UnknownHostException -> {
                if (activity != null && requireActivity().isDestroyed.not() && requireActivity().isFinishing.not() && activity is MainActivity){
                    mainActivity.showHideErrorScreen("ERROR_TYPE_CONNECTION")
                }
                if(!hasErrorAlready){
                    hasErrorAlready = true
                    SingletonErrorHandler.instance.callbackList.add {
                        // A non-empty action means a placeholder screen is showing, so the retry
                        // reloads everything. Otherwise it requests the failed page again.
                        if(adapter?.action?.isNotEmpty() == true){
                            onRefresh()
                        }
                        else{
                            loadPaginationMarks()
                        }
                    }
                }
            }
            else -> showToast(getStringForLayoutByKey("err_common"))
        }
        val handler = Handler(Looper.getMainLooper())
        // After one second, an empty screen replaces a list that never loaded, and the spinner
        // stops.
        handler.postDelayed({
            if(adapter == null || adapter?.itemCount == 0){
                initAdapter("SHOW_EMPTY_SCREEN")
            }
            refresh_progress_bar?.isRefreshing = false
        },1_000)
    }


    override fun onRefresh() {
        // A null adapter makes the first response build a new adapter instead of appending.
        // Resetting the push counter skips duplicate filtering for that response.
        adapter = null
        list.clear()
        refresh_progress_bar?.isRefreshing = true
        baseActivity.nextLoadPageEventSystem = 1
        mainActivity.pushCreateDeleteCounter = 0
        loadPaginationMarks()
    }

    /**
     * Keeps the scroll position in mainActivity until restoreRecyclerState uses it. A missing or
     * different layout manager fails the cast, and that error is swallowed.
     */
    fun saveRecyclerState() {
        try{
            val lm = rv_list_events_analytics?.layoutManager as LinearLayoutManager
            mainActivity.savedRecyclerState = lm.onSaveInstanceState()
            mainActivity.needRestoreMarks = true
        } catch (ignored: Exception) {
        }
    }

    private fun restoreRecyclerState() {
        try{
            if (activity != null && requireActivity().isDestroyed.not() && requireActivity().isFinishing.not() && activity is MainActivity){
                // A saved state is applied once and then cleared, so later adapter rebuilds start
                // at the top.
                if(mainActivity.needRestoreMarks && mainActivity.savedRecyclerState != null){
                    val lm = rv_list_events_analytics?.layoutManager
                    lm?.onRestoreInstanceState(mainActivity.savedRecyclerState)
                    mainActivity.savedRecyclerState = null
                    mainActivity.needRestoreMarks = false
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * screenNumber is not used. Visibility of the activity's frame_loading view follows show.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        if (activity != null && requireActivity().isDestroyed.not() && requireActivity().isFinishing.not() && activity is MainActivity){
            mainActivity.findViewById<FrameLayout?>(R.id.frame_loading)?.isGone(show.not())
        }
    }
    override fun showToast(text: String) {
        // Returns without a toast when the fragment has no context.
        showToast(text, context ?: return)
    }

    override fun onDestroyView() {
        // Clearing the adapter makes initAdapter build a new one for the next view.
        adapter = null
        super.onDestroyView()
    }
    override fun onDestroy() {
        // The presenter is only set once the view was created, so this check stops a fragment
        // destroyed earlier from throwing.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
