/*
 * Shows saved marks as a list of groups, either for all cameras when modelData is null or for one
 * camera, where group 0 holds that camera's marks and later groups hold marks from other cameras.
 * Pages are requested through the presenter. Its callbacks pass each batch to getGroupsMark, which
 * groups the marks and then either builds a new MarksAllAdapter or appends to the current one,
 * merging the first new group into the last shown group when they belong together. Paging counters
 * are split between the activity (all-cameras pages and the camera's own pages) and this class
 * (other-cameras pages), and isAlreadyLoadPage keeps scrolling from starting a second request
 * while one is pending. Push handlers patch list, the activity's cached lists and the adapter's
 * groups in place, and fall back to a refresh or a page re-request when a change falls outside the
 * loaded data.
 */
package by.pribevia.cctv.ui.marks

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.models.ApiResponseMarks
import by.pribevia.cctv.network.models.CameraWithChildCamerasData
import by.pribevia.cctv.network.models.Mark
import by.pribevia.cctv.network.models.MarksGroupData
import by.pribevia.cctv.network.models.MarksPushData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.marks.adapters.MarksAllAdapter
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.navigation.Orderable
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTimeBeforeAfter
import by.pribevia.cctv.ui.utils.groupBySort
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject

/**
 * Acts as the view for MarksContract and as the swipe-to-refresh listener; every refresh gesture
 * goes to onRefresh.
 */
class MarksFragment : BaseFragment(), MarksContract.View, SwipeRefreshLayout.OnRefreshListener, Orderable {

    /**
     * Injected in onViewCreated, so it is not initialized before a view exists.
     */
    @Inject
    lateinit var apiManager: NetworkManager

    /**
     * Injected together with apiManager in onViewCreated; onDestroy checks isInitialized before
     * detaching it, because the fragment can be destroyed before injection has run.
     */
    @Inject
    lateinit var presenter: MarksContract.Presenter

    /**
     * Holds the camera list and the selected position; newInstance sets it. A null value selects
     * the all-cameras mode, and every one-camera branch reads the current camera as
     * modelData!!.list[modelData!!.position].
     */
    var modelData: CameraWithChildCamerasData? = null

    override val order: Int = 2

    /**
     * Holds the marksList subscription made in onViewCreated; onDestroyView clears it, so the
     * subscription does not outlive the view.
     */
    var compositeDisposable = CompositeDisposable()

    /**
     * Flat copy of the marks shown, in load order. Push handlers remove and insert at indices
     * found in the activity's listAllMarks or listCameraMarks, so this list must stay in the same
     * order as those lists.
     */
    var list = arrayListOf<Mark>()

    /**
     * Scratch list rebuilt by getGroupsMark from each batch; the adapter receives copies of it or
     * of its contents, and a non-empty action in initAdapter replaces it with a single empty
     * group.
     */
    private val listMarksGroupData = arrayListOf<MarksGroupData>()

    /**
     * Camera filter ids parsed from the activity's JSON. A non-empty set means a filter is active,
     * which changes the sort icon, the empty screen and the ids sent with each all-cameras page
     * request.
     */
    private var arrayChosenId : MutableSet<Int> = mutableSetOf()

    /**
     * Paging state for the other-cameras section in one-camera mode. current is the page last
     * requested and next is the page to request; they differ only after a response carried a next
     * link. Example: page 2 is requested (current 2), the reply links onward, so next becomes 3.
     */
    private var currentLoadPageCameraAllMarks : Int = 1
    private var nextLoadPageCameraAllMarks : Int = 1
    /**
     * Lets the first other-cameras page be requested while current and next are both still 1,
     * which would otherwise read as nothing more to load.
     */
    private var alreadyLoadedAllMarksOnce : Boolean = false

    /**
     * Set before each presenter request in this class and cleared by the response and error
     * callbacks; the scroll listener and the delayed checks test it so that only one page request
     * is pending at a time.
     */
    private var isAlreadyLoadPage: Boolean = false

    /**
     * A null adapter means the next batch builds a new adapter, because callers pass
     * adapterMarksAll == null as needInitAdapter to getGroupsMark.
     */
    private var adapterMarksAll: MarksAllAdapter? = null

    /**
     * Guards the retry registration in showPaginationError so it happens once per fragment
     * instance.
     */
    private var hasErrorAlready: Boolean = false

    /**
     * Adapter position where the next batch of groups is inserted. Appends and push handlers keep
     * it equal to the number of groups by incrementing or decrementing it whenever they add or
     * remove a whole group.
     */
    private var firstInsertIndex: Int = 0
    /**
     * True while the camera's own marks are being paged in one-camera mode: batches then form one
     * group named after the camera instead of going through groupBySort. It turns false once the
     * camera's last page has arrived, which moves paging on to other cameras.
     */
    private var needSkipMakeGroup = false

    /**
     * Both flags come from the activity's permission strings "marks-index" and "marks-store";
     * updateUserPermissions changes them later.
     */
    private var hasPermissionIndexMarks: Boolean = false
    private var hasPermissionCreateMarks: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_marks, container, false)
    }

    /**
     * Injects dependencies, sets up the toolbar and bottom navigation for the mode, resets the
     * other-cameras paging, reads the camera filter, then shows cached marks, starts a load, or
     * shows the no-permission screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before attachView, because presenter is a lateinit field that only injection
        // fills.
        App.appComponent.inject(this)
        presenter.attachView(this)
        activity?.let { act ->
            if (!act.isDestroyed && !act.isFinishing) {
                if (act is MainActivity) {
                    // The status bar change is made only while the activity is alive and is a
                    // MainActivity.
                    changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                }
            }
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).text = getStringForLayoutByKey("mark_title")
        // Saves the scroll position first so that restoreRecyclerState can return to it when the
        // list is rebuilt after the sort screen closes; the argument tells that screen whether it
        // was opened in one-camera mode.
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.setSafeOnClickListener {
            saveRecyclerState()
            mainActivity.openMarksSortFragment(modelData != null)
        }
        // All-cameras mode shows the bottom navigation (except on the widget screen) and hides the
        // back arrow with INVISIBLE, so the toolbar keeps its layout; one-camera mode hides the
        // navigation and routes back to the activity.
        if (modelData == null) {
            if (!mainActivity.isWidgetScreen) {
                mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(false)
            }
            requireView().findViewById<ImageView>(R.id.iv_back_toolbar).visibility = View.INVISIBLE
        } else {
            mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
            requireView().findViewById<ImageView>(R.id.iv_back_toolbar).setSafeOnClickListener {
                mainActivity.onBackPressed()
            }
        }

        // The permission value is cast to a nullable list of strings, and a null value counts as
        // no permission.
        hasPermissionIndexMarks = (mainActivity.permissionsList.value as ArrayList<String>?)?.contains("marks-index") ?: false
        hasPermissionCreateMarks = (mainActivity.permissionsList.value as ArrayList<String>?)?.contains("marks-store") ?: false

        // Fragment fields outlive the view on the back stack, so the other-cameras paging and the
        // grouping mode are reset for each new view; loadOneCameraMarksScreen sets
        // needSkipMakeGroup again when needed.
        needSkipMakeGroup = false
        currentLoadPageCameraAllMarks = 1
        nextLoadPageCameraAllMarks = 1
        alreadyLoadedAllMarksOnce = false

        // If the stored JSON cannot be turned into a set, the cast or the parse throws, the catch
        // shows the plain sort icon, and arrayChosenId keeps its previous value.
        try {
            arrayChosenId = Gson().fromJson(mainActivity.chosenCamerasMarks, Set::class.java) as MutableSet<Int>
            // The filtered icon is used only in all-cameras mode with a non-empty filter;
            // one-camera mode always gets the plain icon.
            requireView().findViewById<ImageView>(R.id.menu_item_1).setImageResource(
                if (arrayChosenId.isNotEmpty() && modelData == null) {
                    if ("btkprod" == "btkprod") {
                        R.drawable.ic_marks_filtered_sort
                    } else {
                        R.drawable.ic_marks_filtered_sort_nsc
                    }
                } else {
                    R.drawable.ic_marks_sort
                }
            )
        } catch (e: Exception) {
            requireView().findViewById<ImageView>(R.id.menu_item_1).setImageResource(R.drawable.ic_marks_sort)
            e.message
        }
        // Emptied before loading so that loadAllCamerasMarksScreen refills it from the activity
        // cache instead of appending to old marks.
        list.clear()

        // Without index permission no load is made; the adapter only shows the no-permission
        // action.
        if (hasPermissionIndexMarks) {
            if (modelData == null) {
                loadAllCamerasMarksScreen()
            } else {
                loadOneCameraMarksScreen()
            }
        } else {
            initAdapter("SHOW_NO_PERMISSIONS_SCREEN")
        }

        // In all-cameras mode, while the activity reports a connection or technical error, each
        // marksList emission rebuilds the screen with a fresh adapter; errors from the stream are
        // ignored.
        if (this.mainActivity.needShowConnectionOrTechnicalError && modelData == null) {
            mainActivity.marksList.obsMain().subscribe({
                if (hasPermissionIndexMarks) {
                    adapterMarksAll = null
                    loadAllCamerasMarksScreen()
                }
            }, {
                //do nothing
            }).addTo(compositeDisposable)
        }

        // A swipe calls onRefresh, which restarts paging for the current mode.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.setColorSchemeResources(R.color.colorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.setOnRefreshListener(this)

        //если список закладок не пустой, проверяем закладки на удаление
        if (list.isNotEmpty()) {
            // list can be non-empty here only when cached marks were shown above, since network
            // responses arrive later.
            UtilsSaveScreenshot.checkMarksToDelete(mainActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the activity-wide loading frame when the fragment returns.
        showOrHideProgressBar(false)
    }

    /**
     * Picks one of three paths: a pending sort change forces a full reload, a cached activity list
     * is regrouped, and otherwise a placeholder is shown. Example: a camera filter is active and
     * nothing is cached, so the sort button stays visible (the filter can still be changed) and
     * the filtered empty screen is shown.
     */
    private fun loadAllCamerasMarksScreen() {
        val listAllMarks = mainActivity.listAllMarks

        when {
            mainActivity.needLoadMarksAfterChangeSort -> {
                // onRefresh does not read the flag, so clearing it right after the call still
                // keeps the reload from repeating on the next call.
                onRefresh()
                mainActivity.needLoadMarksAfterChangeSort = false
            }

            listAllMarks.isNotEmpty() -> {
                // Copies the cache only when list is empty, so a second call, for example from a
                // marksList emission, does not add the cached marks twice.
                if (list.isEmpty()) {
                    list.addAll(ArrayList(listAllMarks))
                }
                // A copy is passed so that grouping cannot share an instance with list.
                getGroupsMark(ArrayList(list))
            }

            else -> {
                // With no marks and no filter, the sort button is hidden and the screen depends on
                // create permission.
                val act = if (arrayChosenId.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.menu_item_1)?.isGone(false)
                    "SHOW_EMPTY_FILTERED_SCREEN"
                } else {
                    requireView().findViewById<ImageView>(R.id.menu_item_1)?.isGone(true)
                    if (hasPermissionCreateMarks) "SHOW_EMPTY_SCREEN" else "SHOW_NO_PERMISSIONS_SCREEN"
                }

                initAdapter(act)
            }
        }
    }

    /**
     * Opens the one-camera view either from the activity's cached marks for the same camera or by
     * paging that camera from page 1. needSkipMakeGroup is set first so that both paths put the
     * camera's marks into a single group.
     */
    private fun loadOneCameraMarksScreen() {
        needSkipMakeGroup = true
        val cameras = modelData!!.list
        // The cache is reused only when it belongs to this camera id and canGetSavedCameraMarks
        // shows that showPaginationNextCameraMarks has filled it.
        if (cameras[modelData!!.position].id == mainActivity.savedMarksCameraId && mainActivity.canGetSavedCameraMarks) {
            // Grouping runs before needSkipMakeGroup may be cleared below, so the cached marks
            // still form one camera group.
            getGroupsMark(ArrayList(mainActivity.listCameraMarks))
            list.addAll(ArrayList(mainActivity.listCameraMarks))
            // Equal counters mean the last camera response had no next link, so the camera's own
            // marks are complete and later scrolling pages other cameras.
            if (mainActivity.currentLoadPageCameraMarks == mainActivity.nextLoadPageCameraMarks) {
                needSkipMakeGroup = false
            }
        } else {
            // Shows the swipe spinner while the first camera page loads; the response callbacks
            // hide it.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = true
            mainActivity.currentLoadPageCameraMarks = 1
            mainActivity.nextLoadPageCameraMarks = 1
            loadPaginationCameraMarks()
        }
    }

    /**
     * Groups a batch into listMarksGroupData and shows it. With needInitAdapter true a new adapter
     * is built; with false the groups are appended to the current adapter, the leading one merged
     * into the last shown group when they match. An empty batch shows a placeholder only if
     * nothing is shown yet, and in one-camera mode it moves paging on.
     */
    private fun getGroupsMark(listMarks: ArrayList<Mark>, needInitAdapter: Boolean = true) {
        listMarksGroupData.clear()
        if (needSkipMakeGroup) {
            // The camera name falls back to the localized stub when the lookup throws, for example
            // on a null name.
            val nameCamera = try {
                val cameras = modelData!!.list
                cameras[modelData!!.position].name!!
            } catch (e: Exception) {
                getStringForLayoutByKey("stub_camera")
            }
            // An empty camera batch adds no group, so the empty branch below handles it.
            if (listMarks.isNotEmpty()) {
                listMarksGroupData.add(MarksGroupData(nameCamera, listMarks))
            }
        } else {
            listMarksGroupData.addAll(ArrayList(groupBySort(listMarks)))
        }

        if (listMarksGroupData.isNotEmpty()) {
            // The sort button is shown whenever there is at least one group.
            requireView().findViewById<ImageView>(R.id.menu_item_1)?.isGone(false)
            if (needInitAdapter) {
                initAdapter()
                // Restoration runs only after a new adapter is attached, so the saved scroll
                // position applies to the rebuilt list.
                restoreRecyclerState()
            } else {
                // Decides whether the first new group continues the adapter's last group.
                // All-cameras mode compares by the current sort, the camera phase always joins
                // (one camera group), and a lone camera group never joins the first other-cameras
                // group.
                val needJoinWithPrevious = when {
                    modelData == null -> {
                        isNeedJoinWithPrevious()
                    }
                    needSkipMakeGroup -> {
                        true
                    }
                    // One group here means only the current camera's group is shown, so the first
                    // batch of other cameras must start a new group even if the titles would
                    // match.
                    adapterMarksAll?.listGroupData?.size == 1 -> {
                        false
                    }
                    else -> {
                        isNeedJoinWithPrevious()
                    }
                }

                if (needJoinWithPrevious) {
                    // Adds the marks both to the last group's data and to the child adapter of the
                    // last bound group holder. Example: the child shows 20 marks and the batch
                    // brings 5, so 5 rows are inserted from position 20. If no holder is bound,
                    // only the data changes.
                    adapterMarksAll?.listGroupData?.last()?.list?.addAll(ArrayList(listMarksGroupData.first().list))
                    adapterMarksAll?.lastChildHolder?.childAdapter?.let { adapter ->
                        val size = adapter.list.size
                        adapterMarksAll?.lastChildHolder?.childAdapter?.list?.addAll(ArrayList(listMarksGroupData.first().list))
                        adapterMarksAll?.lastChildHolder?.childAdapter?.notifyItemRangeInserted(size, listMarksGroupData.first().list.size)
                    }
                    // The merged group is dropped so that it is not inserted a second time as its
                    // own group.
                    listMarksGroupData.removeAt(0)
                }

                if (listMarksGroupData.isNotEmpty()) {
                    adapterMarksAll?.listGroupData?.addAll(ArrayList(listMarksGroupData))
                    // The remaining groups go in at firstInsertIndex, which then moves to the new
                    // item count. Example: 3 groups are shown and 2 arrive, so items are inserted
                    // at 3 with count 2 and firstInsertIndex becomes 5.
                    adapterMarksAll?.notifyItemRangeInserted(firstInsertIndex, listMarksGroupData.size)
                    firstInsertIndex = adapterMarksAll!!.itemCount
                }
            }

            // After 500 ms, in one-camera mode, a list too short to scroll gets no scroll event,
            // so the first or next other-cameras page is requested here. The check reads view with
            // ?. so it does nothing once the view is gone.
            Handler().postDelayed({
                val recycler = view?.findViewById<RecyclerView>(R.id.rv_list_marks)
                if (modelData != null && recycler != null && !recycler.canScrollVertically(1) && !isAlreadyLoadPage) {
                    if (!alreadyLoadedAllMarksOnce) {
                        loadPaginationCameraAllMarks()
                    } else if (nextLoadPageCameraAllMarks != currentLoadPageCameraAllMarks) {
                        loadPaginationCameraAllMarks()
                    }
                }
            }, 500)
        } else {
            // An empty filtered result in all-cameras mode with nothing shown gets the filtered
            // empty screen, and the return skips the placeholder and paging steps below.
            if (modelData == null && arrayChosenId.isNotEmpty() && (adapterMarksAll == null || adapterMarksAll?.itemCount == 0)) {
                requireView().findViewById<ImageView>(R.id.menu_item_1)?.isGone(false)
                initAdapter("SHOW_EMPTY_FILTERED_SCREEN")
                return
            }

            // In all-cameras mode or during the camera phase, an empty batch with nothing shown
            // gets the empty or no-permission screen, depending on create permission.
            if (modelData == null || needSkipMakeGroup) {
                if (adapterMarksAll == null || adapterMarksAll?.itemCount == 0) {
                    requireView().findViewById<ImageView>(R.id.menu_item_1)?.isGone(true)
                    val act = if (hasPermissionCreateMarks) "SHOW_EMPTY_SCREEN" else "SHOW_NO_PERMISSIONS_SCREEN"
                    initAdapter(act)
                }
            }

            // An empty batch still moves one-camera paging forward: an empty camera phase starts
            // the other-cameras section, and an empty other-cameras page asks for the next page if
            // a next link was seen.
            if (modelData != null) {
                when {
                    needSkipMakeGroup -> {
                        if (!isAlreadyLoadPage) {
                            loadPaginationCameraAllMarks()
                        }
                    }
                    nextLoadPageCameraAllMarks != currentLoadPageCameraAllMarks -> {
                        if (!isAlreadyLoadPage) {
                            loadPaginationCameraAllMarks()
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Tells whether the first new group continues the adapter's last group. The "title" sort
     * compares the first characters of the titles, "camera_name" compares whole titles, and any
     * other sort treats titles as server dates and uses the date helper. It needs at least one
     * group on each side.
     */
    private fun isNeedJoinWithPrevious(): Boolean {
        return when (prefs.chosenSortMarks) {
            "title" -> {
                adapterMarksAll!!.listGroupData!!.last().groupTitle.first() == listMarksGroupData.first().groupTitle.first()
            }
            "camera_name" -> {
                adapterMarksAll!!.listGroupData!!.last().groupTitle == listMarksGroupData.first().groupTitle
            }
            else -> {
                compareDatesServerWithoutTime(adapterMarksAll!!.listGroupData!!.last().groupTitle, listMarksGroupData.first().groupTitle)
            }
        }
    }

    /**
     * Builds a new adapter when there is none, when the recycler has none, or when an action is
     * given. A non-empty act replaces the groups with one empty-titled empty group and passes the
     * action to the adapter. Otherwise the current adapter is kept and only firstInsertIndex and
     * the scroll listener are set.
     */
    private fun initAdapter(act: String = "") {
        if (adapterMarksAll == null || requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.adapter == null || act.isNotEmpty()) {
            if (act.isNotEmpty()) {
                listMarksGroupData.clear()
                listMarksGroupData.add(MarksGroupData("", arrayListOf()))
            }

            // The adapter gets a copy of the scratch groups, the grouping mode, the action, the
            // current camera name (empty in all-cameras mode) and the index permission.
            adapterMarksAll = MarksAllAdapter(
                ArrayList(listMarksGroupData),
                mainActivity,
                needSkipMakeGroup,
                act,
                if (modelData != null) modelData!!.list[modelData!!.position].name!! else "",
                hasPermissionIndexMarks
            )
            // A mark click saves the scroll position before opening the archive, so the list can
            // return to it; the option click opens the activity's bottom sheet for that mark.
            adapterMarksAll!!.onClickItem = { mark ->
                saveRecyclerState()
                mainActivity.openMarkArchive(mark)
            }
            adapterMarksAll!!.onClickOption = { mark ->
                mainActivity.showHideBottomSheetMarks(true, mark)
            }
            requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.adapter = adapterMarksAll
        }

        // Appends start after the groups just handed over; for a placeholder this is 1, its single
        // empty group.
        firstInsertIndex = listMarksGroupData.size

        // When scrolling stops at the bottom with no request pending, loads the next page for the
        // current phase: all-cameras pages, the camera's own pages, the first other-cameras page,
        // or a further other-cameras page once a next link was seen.
        requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (!recyclerView.canScrollVertically(1) && !isAlreadyLoadPage) {
                    when {
                        modelData == null -> {
                            // Differing counters mean the last response carried a next link; equal
                            // counters mean the end was reached.
                            if (baseActivity.nextLoadPageMarks != baseActivity.currentLoadPageMarks) {
                                loadPaginationMarks()
                            }
                        }
                        needSkipMakeGroup -> {
                            if (mainActivity.nextLoadPageCameraMarks != mainActivity.currentLoadPageCameraMarks) {
                                loadPaginationCameraMarks()
                            }
                        }
                        !alreadyLoadedAllMarksOnce -> {
                            loadPaginationCameraAllMarks()
                        }
                        nextLoadPageCameraAllMarks != currentLoadPageCameraAllMarks -> {
                            loadPaginationCameraAllMarks()
                        }
                        else -> {
                        }
                    }
                }
            }
        })
    }

    /**
     * Requests the next all-cameras page with the camera filter; this runs only while a live
     * MainActivity is attached. The requested page is recorded as current before the call, so a
     * reply that links onward makes next greater than current. Example: next 3 sets current to 3
     * and requests "3".
     */
    private fun loadPaginationMarks() {
        activity?.let { act ->
            if (!act.isDestroyed && !act.isFinishing) {
                if (act is MainActivity) {
                    isAlreadyLoadPage = true
                    baseActivity.currentLoadPageMarks = baseActivity.nextLoadPageMarks

                    // An empty id list is sent when no filter is active.
                    val arrayListChosenId: ArrayList<Int> = ArrayList()
                    if (arrayChosenId.isNotEmpty()) {
                        //приводим значения к Int (Gson читает числа как Double)
                        arrayListChosenId.addAll(ArrayList(arrayChosenId.map { it.toString().toInt() }))
                    }

                    presenter.getMarksAll(baseActivity.nextLoadPageMarks.toString(), arrayListChosenId, requireContext())
                }
            }
        }
    }

    /**
     * Requests the next page of the selected camera's own marks by its id, recording the page as
     * current in the activity before the call.
     */
    private fun loadPaginationCameraMarks() {
        activity?.let { act ->
            if (!act.isDestroyed && !act.isFinishing) {
                if (act is MainActivity) {
                    isAlreadyLoadPage = true
                    mainActivity.currentLoadPageCameraMarks = mainActivity.nextLoadPageCameraMarks

                    val cameras = modelData!!.list
                    val idOneCamera = cameras[modelData!!.position].id
                    presenter.getCameraMarks(mainActivity.nextLoadPageCameraMarks.toString(), idOneCamera, requireContext())
                }
            }
        }
    }

    /**
     * Requests the next page of marks from all cameras for the other-cameras section, and sets
     * alreadyLoadedAllMarksOnce so that later scrolls need next to differ from current.
     */
    private fun loadPaginationCameraAllMarks() {
        activity?.let { act ->
            if (!act.isDestroyed && !act.isFinishing) {
                if (act is MainActivity) {
                    isAlreadyLoadPage = true
                    alreadyLoadedAllMarksOnce = true
                    currentLoadPageCameraAllMarks =  nextLoadPageCameraAllMarks

                    presenter.getCameraAllMarks(nextLoadPageCameraAllMarks.toString(), requireContext())
                }
            }
        }
    }

    /**
     * Handles an all-cameras page: clears the pending state and the spinner, and advances next
     * when links.next is a string (a null link fails the is check). Without pending push changes
     * the batch is appended as is. Otherwise marks already present by id are dropped before
     * appending, since marks inserted from pushes can show up again on this page.
     */
    override fun showPaginationNext(result: ApiResponseMarks) {
        isAlreadyLoadPage = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = false

        if (hasPermissionIndexMarks) {
            if (result.links.next is String) {
                baseActivity.nextLoadPageMarks++
            }

            if (result.data != null) {
                if (mainActivity.pushCreateDeleteCounter == 0) {
                    // adapterMarksAll == null tells getGroupsMark to build the adapter on the
                    // first page after a refresh.
                    getGroupsMark(ArrayList(result.data), adapterMarksAll == null)
                    list.addAll(ArrayList(result.data))

                    setMarksAll(list)
                } else {
                    //удаляем дубли марок из пагинации и пуш-сообщений
                    val ids = list.map {
                        it.id
                    }
                    val listWithoutDubles = arrayListOf<Mark>()
                    for (element in result.data) {
                        if (!ids.contains(element.id)) {
                            listWithoutDubles.add(element)
                        }
                    }

                    getGroupsMark(ArrayList(listWithoutDubles), adapterMarksAll == null)
                    list.addAll(ArrayList(listWithoutDubles))

                    setMarksAll(list)

                    // The counter drops by the whole page size and is clamped. Example: a counter
                    // of 2 and a page of 20 gives -18, which is stored as 0.
                    mainActivity.pushCreateDeleteCounter -= result.data.size
                    if (mainActivity.pushCreateDeleteCounter < 0) {
                        mainActivity.pushCreateDeleteCounter = 0
                    }
                }
            }
        }
    }

    /**
     * Handles a page of the camera's own marks. It marks the activity cache usable, stores a copy
     * of list there with the camera id for loadOneCameraMarksScreen, and ends the camera phase
     * when the reply has no next link.
     */
    override fun showPaginationNextCameraMarks(result: ApiResponseMarks) {
        isAlreadyLoadPage = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = false
        mainActivity.canGetSavedCameraMarks = true

        if (hasPermissionIndexMarks) {
            if (result.data != null) {
                // Grouping runs while needSkipMakeGroup is still true, so even the last camera
                // page joins the camera group before the phase switch below.
                getGroupsMark(ArrayList(result.data), adapterMarksAll == null)
                list.addAll(ArrayList(result.data))

                val cameras = modelData!!.list
                mainActivity.savedMarksCameraId = cameras[modelData!!.position].id
                mainActivity.listCameraMarks.clear()
                mainActivity.listCameraMarks.addAll(ArrayList(list))
            }

            if (result.links.next is String) {
                mainActivity.nextLoadPageCameraMarks++
            } else {
                needSkipMakeGroup = false
            }
        }
    }

    /**
     * Handles an other-cameras page in one-camera mode. The response may include marks from the
     * current camera too, so those are removed because group 0 already shows them; marks without a
     * camera are kept. These marks go only into the adapter, not into list.
     */
    override fun showPaginationNextCameraAllMarks(result: ApiResponseMarks) {
        isAlreadyLoadPage = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = false

        if (hasPermissionIndexMarks) {
            if (result.links.next is String) {
                nextLoadPageCameraAllMarks ++
            }

            if (result.data != null) {
                val listMarksWithoutDub = arrayListOf<Mark>()
                result.data.forEach { mark ->
                    if (mark.camera != null) {
                        val currentCamera = modelData!!.list
                        val idCurrentOneCamera = currentCamera[modelData!!.position].id
                        if (mark.camera!!.id != idCurrentOneCamera) {
                            listMarksWithoutDub.add(mark)
                        }
                    } else {
                        listMarksWithoutDub.add(mark)
                    }
                }
                getGroupsMark(ArrayList(listMarksWithoutDub), adapterMarksAll == null)
            }
        }
    }

    /**
     * Clears the pending state and steps back the current page of the active phase so that next
     * differs again and a retry is possible. Example: page 3 fails, current goes from 3 to 2 while
     * next stays 3, so the next bottom scroll asks for page 3 again.
     */
    override fun showPaginationError(error: Throwable) {
        isAlreadyLoadPage = false
        // The spinner stays on until the delayed block below turns it off after the placeholder
        // check.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = true

        when {
            modelData == null -> {
                baseActivity.currentLoadPageMarks--
            }
            needSkipMakeGroup -> {
                mainActivity.currentLoadPageCameraMarks--
            }
            else -> {
                currentLoadPageCameraAllMarks--
            }
        }

        // Network failures show the activity's connection error and register one retry callback
        // with the error handler. The callback refreshes when a placeholder is shown and otherwise
        // reloads the page of the active phase. Other errors show a generic toast.
        if ((error is ConnectException) || (error is SocketTimeoutException) || (error is UnknownHostException)) {
            activity?.let { act ->
                if (!act.isDestroyed && !act.isFinishing && act is MainActivity) {
                    mainActivity.showHideConnectionError(true)
                }
            }
            if (!hasErrorAlready) {
                hasErrorAlready = true
                SingletonErrorHandler.getInstance().callbackList.add {
                    if (modelData == null) {
                        if (adapterMarksAll?.action?.isNotEmpty() == true) {
                            onRefresh()
                        } else {
                            loadPaginationMarks()
                        }
                    } else {
                        if (needSkipMakeGroup) {
                            if (adapterMarksAll?.action?.isNotEmpty() == true) {
                                onRefresh()
                            } else {
                                loadPaginationCameraMarks()
                            }
                        } else {
                            loadPaginationCameraAllMarks()
                        }
                    }
                }
            }
        } else {
            showToast(getStringForLayoutByKey("err_common"))
        }
        // After one second, if the view still exists and the adapter is missing or empty, a
        // placeholder is shown before the spinner stops.
        Handler().postDelayed({
            if (view == null) return@postDelayed
            if (adapterMarksAll != null) {
                if (adapterMarksAll?.itemCount == 0) {
                    initAdapter(if (hasPermissionCreateMarks) "SHOW_EMPTY_SCREEN" else "SHOW_NO_PERMISSIONS_SCREEN") // показываем заглушку
                }
            } else {
                initAdapter(if (hasPermissionCreateMarks) "SHOW_EMPTY_SCREEN" else "SHOW_NO_PERMISSIONS_SCREEN") // показываем заглушку
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = false
        }, 1000)
    }

    /**
     * Drops the adapter and the flat list so the first response builds a new adapter. All-cameras
     * mode restarts at page 1 with a zero push counter. One-camera mode restarts the camera phase
     * and resets the other-cameras paging, so that section loads again after the camera's marks.
     */
    override fun onRefresh() {
        adapterMarksAll = null
        list.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = true

        if (modelData == null) {
            baseActivity.nextLoadPageMarks = 1
            mainActivity.pushCreateDeleteCounter = 0
            loadPaginationMarks()
        } else {
            needSkipMakeGroup = true
            mainActivity.nextLoadPageCameraMarks = 1
            nextLoadPageCameraAllMarks = 1
            alreadyLoadedAllMarksOnce = false
            loadPaginationCameraMarks()
        }
    }

    /**
     * In one-camera mode, removes every group after the camera group and reloads the other-cameras
     * section from its first page. Example: 4 groups, so items 1 to 3 are removed (count 3) and
     * firstInsertIndex becomes 1. With only the camera group it does nothing.
     */
    private fun refreshAllCamerasOnCamerasMarksScreen() {
        adapterMarksAll?.listGroupData?.let { listGroup ->
            val listGroupSize = listGroup.size
            if (listGroupSize > 1) {
                val indexFrom = 1
                adapterMarksAll?.listGroupData?.subList(indexFrom,  listGroupSize)?.clear()
                adapterMarksAll?.notifyItemRangeRemoved(indexFrom, listGroupSize - 1)
                firstInsertIndex = indexFrom

                nextLoadPageCameraAllMarks = 1
                alreadyLoadedAllMarksOnce = false
                loadPaginationCameraAllMarks()
            }
        }
    }

    /**
     * Applies new permissions from outside. A change in index permission switches between the
     * no-permission screen and a reload for the current mode. With index permission unchanged, a
     * change in create permission matters only while a placeholder is shown: its action is swapped
     * and item 0 is rebound with a payload.
     */
    fun updateUserPermissions(hasPermissionIndexMarks: Boolean, hasPermissionCreateMarks: Boolean) {
        if (this.hasPermissionIndexMarks != hasPermissionIndexMarks) {
            this.hasPermissionIndexMarks = hasPermissionIndexMarks
            this.hasPermissionCreateMarks = hasPermissionCreateMarks
            if (!hasPermissionIndexMarks) {
                // обновляем режим страницы, если прав доступа на закладки - нет
                nextLoadPageCameraAllMarks = 1
                alreadyLoadedAllMarksOnce = false
                requireView().findViewById<ImageView>(R.id.menu_item_1)?.isGone(true)
                initAdapter(act = "SHOW_NO_PERMISSIONS_SCREEN")
            } else {
                // если появились права на просмотр закладок, то загрузим данные и покажем контент
                adapterMarksAll = null
                if (modelData == null) {
                    loadAllCamerasMarksScreen()
                } else {
                    loadOneCameraMarksScreen()
                }
            }
        } else {
            // если уже раньше были права на просмотр закладок, то проверяем возможность их создания
            if (this.hasPermissionCreateMarks != hasPermissionCreateMarks) {
                this.hasPermissionCreateMarks = hasPermissionCreateMarks
                val needUpdateAction = adapterMarksAll?.action?.isNotEmpty() == true
                if (hasPermissionIndexMarks && needUpdateAction) {
                    val act = if (hasPermissionCreateMarks) "SHOW_EMPTY_SCREEN" else "SHOW_NO_PERMISSIONS_SCREEN"
                    adapterMarksAll?.action = act
                    adapterMarksAll?.notifyItemChanged(0, true)
                }
            }
        }
    }

    /**
     * Applies a push for a changed mark. When isMarkCanChanged is false the mark is replaced in
     * place. Otherwise it is moved to its sorted position within the loaded data; when that
     * position is the last loaded slot and more pages exist, the current page is re-requested. In
     * one-camera mode an edit is handled in place only while a single camera page is loaded;
     * otherwise the list is refreshed.
     */
    fun onUpdatePush(mark: Mark, isMarkCanChanged: Boolean) {
        activity?.let { act ->
            if (!act.isDestroyed && !act.isFinishing) {
                if (act is MainActivity) {
                    //если isMarkCanChanged = false, заменяем закладку на месте в списке и в адаптере
                    if (!isMarkCanChanged) {
                        // A mark not in list is not replaced there; the adapter search below runs
                        // anyway.
                        val indexInList = list.indexOfFirst { it.id == mark.id }
                        if (indexInList != -1) {
                            list[indexInList] = mark
                        }

                        // The ?: fallback gives an empty sequence when there is no adapter, so the
                        // loop body does not run; only the first group that holds the mark is
                        // updated.
                        loop@for ((i, listGroup) in adapterMarksAll?.listGroupData?.withIndex() ?: listOf<MarksGroupData>().withIndex()) {
                            val indexInAdapter = listGroup.list.indexOfFirst { it.id == mark.id }
                            if (indexInAdapter != -1) {
                                adapterMarksAll?.listGroupData?.get(i)?.list?.set(indexInAdapter, mark)
                                adapterMarksAll?.notifyItemChanged(i, MarksPushData("mark_updated", indexInAdapter))
                                break@loop
                            }
                        }
                        return
                    }
                    //если мы находимся на всех камерах
                    if (modelData == null) {
                        // The insertion index is computed against a copy without the old entry, so
                        // the mark's own old position does not shift the result.
                        val listWithoutDeletedMark = ArrayList(mainActivity.listAllMarks)
                        val indexMarkToDelete = listWithoutDeletedMark.indexOfFirst { it.id == mark.id }
                        if (indexMarkToDelete != -1) {
                            listWithoutDeletedMark.removeAt(indexMarkToDelete)
                        }
                        // A mark that does not pass the activity's filter check gets -1 and is
                        // ignored below.
                        val indexInserted = if (mainActivity.isMarkFromPushGetsIntoFilter(mark)) {
                            mainActivity.getInsertedIndexForCreateMarkPush(mark, listWithoutDeletedMark)
                        } else -1

                        //изменения проходим только в рамках загруженных закладок
                        if (indexInserted != -1 && indexInserted <= (mainActivity.listAllMarks.lastIndex)) {
                            //если закладки нет в списке, то действуем как при создании, увеличиваем счетчик создания/удаления на единичку
                            if (indexMarkToDelete == -1) {
                                // An unknown mark is treated as a creation and counted, which
                                // makes showPaginationNext drop duplicates from later pages.
                                mainActivity.pushCreateDeleteCounter++
                                mainActivity.listAllMarks.add(indexInserted, mark)
                                onCreatePush(mark, indexInserted)
                                return
                            } else { //при редактировании закладки
                                //если закладка встаёт на последнюю позицию и загружены не все страницы,
                                //то удаляем её и перезапрашиваем текущую страницу
                                val isOneRecordChange12 = indexInserted == mainActivity.listAllMarks.lastIndex
                                // More pages exist when next is greater than current. A mark whose
                                // new place is the last loaded slot may belong on a page not yet
                                // loaded, so it is removed and the current page is requested
                                // again.
                                val isCountLoadedPage123 = baseActivity.nextLoadPageMarks > baseActivity.currentLoadPageMarks
                                if (isOneRecordChange12 && isCountLoadedPage123) {
                                    //удалим закладку из основного листа всех записей и из адаптера на позиции, на которой она была
                                    list.removeAt(indexMarkToDelete)
                                    // list and listAllMarks are indexed with the same position,
                                    // which relies on their matching order.
                                    mainActivity.listAllMarks.removeAt(indexMarkToDelete)
                                    loop@for ((i, listGroup) in adapterMarksAll?.listGroupData?.withIndex() ?: listOf<MarksGroupData>().withIndex()) {
                                        val indexInAdapter = listGroup.list.indexOfFirst { it.id == mark.id }
                                        if (indexInAdapter != -1) {
                                            //если после удаления из заголовка не осталось закладок, то удаляем и заголовок тоже
                                            if (listGroup.list.size == 1) {
                                                adapterMarksAll?.listGroupData?.removeAt(i)
                                                adapterMarksAll?.notifyItemRemoved(i)
                                                // Removing a whole group lowers the append position
                                                // so it stays equal to the group count.
                                                firstInsertIndex--
                                            } else {
                                                //удаляем закладку из группы
                                                if (adapterMarksAll?.listGroupData != null) {
                                                    adapterMarksAll?.listGroupData?.get(i)?.list?.removeAt(indexInAdapter)
                                                }
                                                // The payload names the child row, so only that row
                                                // of group i is updated.
                                                adapterMarksAll?.notifyItemChanged(i, MarksPushData("mark_deleted", indexInAdapter))
                                            }
                                            break@loop
                                        }
                                    }
                                    //перезапрашиваем текущую страницу
                                    isAlreadyLoadPage = true
                                    val currentStateChosenCameras = ArrayList<Int>()
                                    if (arrayChosenId.isNotEmpty()) {
                                        currentStateChosenCameras.addAll(ArrayList(arrayChosenId.map { it.toString().toInt() }))
                                    }
                                    // isAlreadyLoadPage was set just before this call, so
                                    // scrolling cannot start another request while the page is
                                    // re-fetched.
                                    presenter.getNewCurrentPageMarks(baseActivity.currentLoadPageMarks.toString(), currentStateChosenCameras, requireContext())
                                    return
                                } else {
                                    //иначе просто переставляем закладку
                                    //удалим закладку из основного листа всех записей и из адаптера на позиции, на которой она была
                                    list.removeAt(indexMarkToDelete)
                                    // The move stays inside the loaded data: the old entry is
                                    // removed here, and onCreatePush both reinserts it into list
                                    // at indexInserted and places it in the adapter by the current
                                    // sort.
                                    mainActivity.listAllMarks.removeAt(indexMarkToDelete)
                                    loop@for ((i, listGroup) in adapterMarksAll?.listGroupData?.withIndex() ?: listOf<MarksGroupData>().withIndex()) {
                                        val indexInAdapter = listGroup.list.indexOfFirst { it.id == mark.id }
                                        if (indexInAdapter != -1) {
                                            //если после удаления из заголовка не осталось закладок, то удаляем и заголовок тоже
                                            if (listGroup.list.size == 1) {
                                                adapterMarksAll?.listGroupData?.removeAt(i)
                                                adapterMarksAll?.notifyItemRemoved(i)
                                                firstInsertIndex--
                                            } else {
                                                //удаляем закладку из группы
                                                if (adapterMarksAll?.listGroupData != null) {
                                                    adapterMarksAll?.listGroupData?.get(i)?.list?.removeAt(indexInAdapter)
                                                }
                                                adapterMarksAll?.notifyItemChanged(i, MarksPushData("mark_deleted", indexInAdapter))
                                            }
                                            break@loop
                                        }
                                    }
                                    //добавим изменения в лист всех закладок и в адаптер
                                    mainActivity.listAllMarks.add(indexInserted, mark)
                                    onCreatePush(mark, indexInserted)
                                }
                            }
                        }
                    } else { //если мы находимся в режиме одной камеры
                        // A push about another camera's mark (or one without a camera id) only
                        // affects the other-cameras section, which is reloaded from its first
                        // page.
                        if (mark.camera_id == null || mark.camera_id != modelData!!.list[modelData!!.position].id) { // закладка другой камеры
                            refreshAllCamerasOnCamerasMarksScreen()
                        } else {
                            //если мы находимся на первой (и единственной) загруженной странице пагинации
                            if (mainActivity.nextLoadPageCameraMarks == mainActivity.currentLoadPageCameraMarks) {
                                // Recomputes the mark's place in the camera group 0. Example: the
                                // mark sits at 4 and the new index is 4, so it is replaced in
                                // place; a new index of 1 removes it at 4 and inserts it at 1,
                                // sending a deleted and then a created payload.
                                adapterMarksAll?.listGroupData?.let { listGroup ->
                                    val listWithoutDeletedMark = ArrayList(listGroup.first().list)
                                    var indexMarkToDelete = listWithoutDeletedMark.indexOfFirst { it.id == mark.id }
                                    val isMarkInList = indexMarkToDelete != -1

                                    //закладка уже есть в списке
                                    if (indexMarkToDelete != -1) {
                                        listWithoutDeletedMark.removeAt(indexMarkToDelete)
                                    } else { //закладки нет в списке
                                        // An absent mark gets 0 only as a placeholder;
                                        // isMarkInList stays false, so no removal uses it.
                                        indexMarkToDelete = 0
                                    }
                                    val indexInserted = mainActivity.getInsertedIndexForCreateMarkPush(mark, listWithoutDeletedMark)

                                    //если индексы совпали, то заменяем закладку на месте
                                    if (isMarkInList && indexMarkToDelete == indexInserted) {
                                        //заменяем закладку в листе всех закладок
                                        list[indexMarkToDelete] = mark
                                        //заменяем закладку в листе всех закладок одной камеры
                                        mainActivity.listCameraMarks[indexMarkToDelete] = mark
                                        //заменяем закладку в адаптере (на нулевой позиции, потому что находимся в рамках одной камеры)
                                        listGroup[0].list[indexMarkToDelete] = mark

                                        adapterMarksAll?.notifyItemChanged(0, MarksPushData("mark_updated", indexMarkToDelete))
                                        return
                                    }
                                    //если не совпали, то удаляем а потом вставляем новый экземпляр
                                    if (isMarkInList) {
                                        //удаляем старый экземпляр записи из листа всех закладок
                                        list.removeAt(indexMarkToDelete)
                                        //удаляем старый экземпляр записи из листа всех закладок одной камеры
                                        mainActivity.listCameraMarks.removeAt(indexMarkToDelete)
                                        //удаляем старый экземпляр записи из адаптера (на нулевой позиции, потому что находимся в рамках одной камеры)
                                        listGroup[0].list.removeAt(indexMarkToDelete)
                                        // The deleted payload comes before the created one, so the
                                        // adapter removes the old row before inserting the new
                                        // one.
                                        adapterMarksAll?.notifyItemChanged(0, MarksPushData("mark_deleted", indexMarkToDelete))
                                    }

                                    //добавим изменения в лист всех закладок и лист всех закладок одной камеры
                                    list.add(indexInserted, mark)
                                    // The same index is used for list, listCameraMarks and group
                                    // 0, so all three must keep the same order.
                                    mainActivity.listCameraMarks.add(indexInserted, mark)
                                    //добавим изменения в адаптер (на нулевой позиции, потому что находимся в рамках одной камеры)
                                    listGroup[0].list.add(indexInserted, mark)
                                    adapterMarksAll?.notifyItemChanged(0, MarksPushData("mark_created", indexInserted))
                                }
                            } else { //если загружено больше одной страницы, перезагружаем список
                                // With more than one camera page loaded, the full order is not
                                // known locally, so the list is reloaded.
                                onRefresh()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts a created mark into the adapter's groups according to prefs.chosenSortMarks; when
     * insertedIndex is given, the mark is also added to list at that index. An empty all-cameras
     * list is rebuilt from the activity cache instead. In one-camera mode, another camera's mark
     * reloads or extends the other-cameras section, and the camera's own mark refreshes the list.
     */
    fun onCreatePush(mark: Mark, insertedIndex: Int? = null) {
        if (modelData == null) { //если список не пустой, то добавляем закладку в группу по признаку сортировки
            if (list.isNotEmpty()) {
                val lm =
                    requireView().findViewById<RecyclerView>(R.id.rv_list_marks).layoutManager as LinearLayoutManager
                // The check runs before inserting, so the list scrolls to reveal the new mark only
                // if the user was already at the top.
                val isAtTop = lm.findFirstCompletelyVisibleItemPosition() == 0

                if (insertedIndex != null) {
                    list.add(insertedIndex, mark)
                }

                // With a sort value not listed here, only list changes and the adapter stays as it
                // was.
                when (prefs.chosenSortMarks) {
                    "created_at" -> {
                        var isInserted = false
                        val createdAt = mark.created_at
                        if (createdAt != null) {
                            if (adapterMarksAll?.listGroupData != null) {
                                // New marks go at the top: a match with the first group's date
                                // puts the mark at index 0 of group 0; otherwise a new group
                                // titled with created_at is added at position 0.
                                if (compareDatesServerWithoutTime(adapterMarksAll!!.listGroupData!!.first().groupTitle, createdAt)) {
                                    adapterMarksAll?.listGroupData?.get(0)?.list?.add(0, mark)
                                    adapterMarksAll?.notifyItemChanged(
                                        0,
                                        MarksPushData("mark_created", 0)
                                    )
                                } else {
                                    adapterMarksAll?.listGroupData?.add(0, MarksGroupData(createdAt, arrayListOf(mark)))
                                    adapterMarksAll?.notifyItemInserted(0)
                                    firstInsertIndex++
                                }
                                isInserted = true
                            }
                        }

                        if (isInserted && isAtTop) {
                            requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.smoothScrollToPosition(0)
                        }
                    }

                    "title" -> {
                        val title1 = mark.title
                        if (title1 != null) {
                            // Groups are keyed by the upper-cased first character and scanned in
                            // order. Example: groups "A" and "C" and a new "Bridge": 'B' is not
                            // below 'A' and not equal to it, so the scan goes on; at "C" 'B' is
                            // smaller, so a new group "B" is inserted at 1.
                            val currentChar = title1.first().uppercaseChar()
                            adapterMarksAll?.listGroupData?.let { groups ->
                                var isNotInserted = true
                                loop@ for ((i, listGroup) in groups.withIndex()) {
                                    val titleFirstChar = listGroup.groupTitle.first().uppercaseChar()
                                    when {
                                        currentChar < titleFirstChar -> {
                                            adapterMarksAll?.listGroupData?.add(
                                                i,
                                                MarksGroupData(currentChar.toString(), arrayListOf(mark))
                                            )
                                            adapterMarksAll?.notifyItemInserted(i)
                                            firstInsertIndex++
                                        }
                                        currentChar == titleFirstChar -> {
                                            var indexInserted = 0

                                            loopInsideTitleGroup@ for (mark1 in listGroup.list) {
                                                // Counts the marks whose titles sort at or before
                                                // the new title (ignoring case) and stops at the
                                                // first one after it. Example: "Apple", "Axe" and a
                                                // new "Ant" give index 0.
                                                if (title1.compareTo(mark1.title!!, true) < 0) {
                                                    break@loopInsideTitleGroup
                                                } else {
                                                    indexInserted++
                                                }
                                            }

                                            adapterMarksAll!!.listGroupData!![i].list.add(indexInserted, mark)
                                            adapterMarksAll?.notifyItemChanged(
                                                i,
                                                MarksPushData("mark_created", indexInserted)
                                            )
                                        }
                                        else -> continue@loop
                                    }
                                    // Reached only after an insert, because the else branch
                                    // continues the loop.
                                    isNotInserted = false
                                    break@loop
                                }

                                //подходящей группы нет - добавляем новую в конец
                                if (isNotInserted) {
                                    // The first character sorts after every group, so a new group
                                    // is added at the end.
                                    adapterMarksAll?.listGroupData?.add(
                                        MarksGroupData(
                                            currentChar.toString(),
                                            arrayListOf(mark)
                                        )
                                    )
                                    adapterMarksAll?.notifyItemInserted(adapterMarksAll!!.listGroupData!!.lastIndex)
                                    firstInsertIndex++
                                }

                                // The scroll is made wherever the mark went, provided the list was
                                // at the top before.
                                if (isAtTop) {
                                    requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.smoothScrollToPosition(0)
                                }
                            }
                        }
                    }

                    "from" -> {
                        val from1 = mark.from
                        if (from1 != null) {
                            adapterMarksAll?.listGroupData?.let { groups ->
                                var isNotInserted = true
                                loop@ for ((i, listGroup) in groups.withIndex()) {
                                    // The date helper's result picks the case: -1 inserts a new
                                    // day group before group i, 0 places the mark in group i, and
                                    // any other value moves on to the next group.
                                    when (compareDatesServerWithoutTimeBeforeAfter(listGroup.groupTitle, from1)) {
                                        -1 -> {
                                            adapterMarksAll?.listGroupData?.add(
                                                i,
                                                MarksGroupData(from1, arrayListOf(mark))
                                            )
                                            adapterMarksAll?.notifyItemInserted(i)
                                            firstInsertIndex++
                                        }
                                        0 -> {
                                            var indexInserted = 0
                                            // Within the day, the mark goes before the first mark
                                            // whose from time is earlier. Example: 15:00, 12:00
                                            // and a new 13:00 give index 1.
                                            loopInsideGroup@ for (mark1 in listGroup.list) {
                                                val calendarCreated = setCalendarByDateServer(from1)
                                                val oldCalendar = setCalendarByDateServer(mark1.from!!)
                                                if (calendarCreated.after(oldCalendar)) {
                                                    break@loopInsideGroup
                                                }
                                                indexInserted++
                                            }
                                            adapterMarksAll!!.listGroupData!![i].list.add(indexInserted, mark)
                                            adapterMarksAll?.notifyItemChanged(
                                                i,
                                                MarksPushData("mark_created", indexInserted)
                                            )
                                        }
                                        else -> continue@loop
                                    }
                                    isNotInserted = false
                                    break@loop
                                }

                                //подходящей группы нет - добавляем новую в конец
                                if (isNotInserted) {
                                    adapterMarksAll?.listGroupData?.add(MarksGroupData(from1, arrayListOf(mark)))
                                    adapterMarksAll?.notifyItemInserted(adapterMarksAll!!.listGroupData!!.lastIndex)
                                    firstInsertIndex++
                                }

                                if (isAtTop) {
                                    requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.smoothScrollToPosition(0)
                                }
                            }
                        }
                    }

                    "camera_name" -> {
                        val title2 = mark.camera?.name
                        if (title2 != null) {
                            adapterMarksAll?.listGroupData?.let { groups ->
                                var isNotInserted = true
                                loop@ for ((i, listGroup) in groups.withIndex()) {
                                    // Camera names are compared without case: a name that sorts
                                    // before group i gets a new group there, an equal name is
                                    // appended to that group's end, and the created payload
                                    // carries the new last index.
                                    val result = title2.compareTo(listGroup.groupTitle, true)
                                    when {
                                        result < 0 -> {
                                            adapterMarksAll?.listGroupData?.add(i, MarksGroupData(title2, arrayListOf(mark)))
                                            adapterMarksAll?.notifyItemInserted(i)
                                            firstInsertIndex++
                                        }
                                        result == 0 -> {
                                            adapterMarksAll!!.listGroupData!![i].list.add(mark)
                                            adapterMarksAll?.notifyItemChanged(
                                                i,
                                                MarksPushData(
                                                    "mark_created",
                                                    adapterMarksAll?.listGroupData?.get(i)!!.list.lastIndex
                                                )
                                            )
                                        }
                                        else -> continue@loop
                                    }
                                    isNotInserted = false
                                    break@loop
                                }

                                //подходящей группы нет - добавляем новую в конец
                                if (isNotInserted) {
                                    adapterMarksAll?.listGroupData?.add(MarksGroupData(title2, arrayListOf(mark)))
                                    adapterMarksAll?.notifyItemInserted(adapterMarksAll!!.listGroupData!!.lastIndex)
                                    firstInsertIndex++
                                }

                                if (isAtTop) {
                                    requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.smoothScrollToPosition(0)
                                }
                            }
                        }
                    }
                }
            } else { //если сработал push на создание первой марки
                // The loadAllCamerasMarksScreen call takes the activity's listAllMarks as its
                // source, and callers such as onUpdatePush add the mark there first.
                adapterMarksAll = null
                loadAllCamerasMarksScreen()
            }
        } else { //одна камера
            if (mark.camera_id == null || mark.camera_id != modelData!!.list[modelData!!.position].id) { // закладка другой камеры
                // With only the camera group shown, the next other-cameras page is requested;
                // otherwise that section is cleared and reloaded from page 1.
                if (adapterMarksAll?.listGroupData != null && adapterMarksAll!!.listGroupData!!.size == 1) {
                    loadPaginationCameraAllMarks()
                } else {
                    refreshAllCamerasOnCamerasMarksScreen()
                }
            } else {
                //закладка этой камеры - перезагружаем список
                onRefresh()
            }
        }
    }

    /**
     * Applies a push for a deleted mark. In all-cameras mode it removes the mark from list (when
     * deletedIndex is given) and from the first group that holds it, and re-requests the current
     * page when the push counter is negative and more pages exist. In one-camera mode it follows
     * the same single-page or refresh rule as onUpdatePush.
     */
    fun onDeletePush(mark: Mark, deletedIndex: Int? = null) {
        activity?.let { act ->
            if (!act.isDestroyed && !act.isFinishing) {
                if (act is MainActivity) {
                    if (modelData == null) { //все камеры
                        // When the deleted mark was the only one, the list is rebuilt from the
                        // activity's listAllMarks instead, which lets the empty screen appear.
                        if (list.size != 1) {
                            if (deletedIndex != null) {
                                list.removeAt(deletedIndex)
                            }

                            loop@for ((i, listGroup) in adapterMarksAll?.listGroupData?.withIndex() ?: listOf<MarksGroupData>().withIndex()) {
                                val indexInAdapter = listGroup.list.indexOfFirst { it.id == mark.id }
                                if (indexInAdapter != -1) {
                                    //если после удаления из заголовка не осталось закладок, то удаляем и заголовок тоже
                                    if (listGroup.list.size == 1) {
                                        adapterMarksAll?.listGroupData?.removeAt(i)
                                        adapterMarksAll?.notifyItemRemoved(i)
                                        firstInsertIndex--
                                    } else {
                                        adapterMarksAll?.listGroupData?.get(i)?.list?.removeAt(indexInAdapter)
                                        adapterMarksAll?.notifyItemChanged(i, MarksPushData("mark_deleted", indexInAdapter))
                                    }
                                    break@loop
                                }
                            }

                            // The counter is reset to 0 before the request, so this re-request
                            // happens once per drop below zero.
                            if (mainActivity.pushCreateDeleteCounter < 0) {
                                val isCountLoadedPage = baseActivity.nextLoadPageMarks > baseActivity.currentLoadPageMarks
                                if (isCountLoadedPage) {
                                    isAlreadyLoadPage = true
                                    mainActivity.pushCreateDeleteCounter = 0
                                    val currentStateChosenCameras = ArrayList<Int>()
                                    if (arrayChosenId.isNotEmpty()) {
                                        currentStateChosenCameras.addAll(ArrayList(arrayChosenId.map { it.toString().toInt() }))
                                    }
                                    presenter.getNewCurrentPageMarks(baseActivity.currentLoadPageMarks.toString(), currentStateChosenCameras, requireContext())
                                }
                            }
                        } else {
                            //если марка единственная, то перезагружаем список заново
                            list.clear()
                            loadAllCamerasMarksScreen()
                        }
                    } else { //режим одной камеры
                        if (mark.camera_id == null || mark.camera_id != modelData!!.list[modelData!!.position].id) { // закладка другой камеры
                            refreshAllCamerasOnCamerasMarksScreen()
                        } else {
                            //если мы находимся на первой (и единственной) загруженной странице пагинации
                            if (mainActivity.nextLoadPageCameraMarks == mainActivity.currentLoadPageCameraMarks) {
                                //удаляем запись из листа всех закладок одной камеры и из адаптера
                                adapterMarksAll?.listGroupData?.let { listGroup ->
                                    //если удаляется единственная закладка, перезагружаем список
                                    if (listGroup.first().list.size == 1) {
                                        // Deleting the camera's last mark reloads the list, so the
                                        // empty placeholder can be shown.
                                        onRefresh()
                                        return
                                    }
                                    // The index found in group 0 is also used for list and
                                    // listCameraMarks, so the same order is assumed.
                                    val indexMarkToDelete = listGroup.first().list.indexOfFirst { it.id == mark.id }

                                    if (indexMarkToDelete != -1) {
                                        //удаляем запись из листа всех закладок
                                        list.removeAt(indexMarkToDelete)
                                        //удаляем запись из листа всех закладок одной камеры
                                        mainActivity.listCameraMarks.removeAt(indexMarkToDelete)
                                        //удаляем запись из адаптера (на нулевой позиции, потому что находимся в рамках одной камеры)
                                        adapterMarksAll?.listGroupData?.get(0)?.list?.removeAt(indexMarkToDelete)
                                        adapterMarksAll?.notifyItemChanged(
                                            0,
                                            MarksPushData(
                                                "mark_deleted",
                                                indexMarkToDelete
                                            )
                                        )
                                    }
                                }
                            } else {
                                //если загружено больше одной страницы, перезагружаем список
                                onRefresh()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives one mark from a re-requested current page and appends it to list, to the activity's
     * listAllMarks when the activity is alive, and to the end of the adapter. It joins the last
     * group or starts a new one, depending on the sort key. A reply without a next page sets next
     * equal to current, so scrolling stops paging.
     */
    override fun updateCurrentPageMarks(mark: Mark, hasNextPage: Boolean) {
        isAlreadyLoadPage = false
        list.add(mark)
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && requireActivity() is MainActivity) {
            mainActivity.listAllMarks.add(mark)
        }

        when (prefs.chosenSortMarks) {
            "created_at" -> {
                val createdAt = mark.created_at
                if (createdAt != null) {
                    adapterMarksAll?.listGroupData?.let { listGroup ->
                        val addingValue = compareDatesServerWithoutTime(listGroup.last().groupTitle, createdAt)
                        addMarkToEndAdapter(mark, addingValue, createdAt)
                    }
                }
            }
            "from" -> {
                val from = mark.from
                if (from != null) {
                    adapterMarksAll?.listGroupData?.let { listGroup ->
                        val addingValue = compareDatesServerWithoutTime(listGroup.last().groupTitle, from)
                        addMarkToEndAdapter(mark, addingValue, from)
                    }
                }
            }
            "title" -> {
                val title = mark.title
                if (title != null) {
                    adapterMarksAll?.listGroupData?.let { listGroup ->
                        val groupTitle = title.first().uppercaseChar()
                        // Title groups are matched on the upper-cased first character, and a new
                        // group is titled with that single character.
                        addMarkToEndAdapter(mark, (groupTitle == listGroup.last().groupTitle.first().uppercaseChar()), groupTitle.toString())
                    }
                }
            }
            "camera_name" -> {
                mark.camera?.let { camera ->
                    camera.name?.let { name ->
                        adapterMarksAll?.listGroupData?.let { listGroup ->
                            val isSameTitle = name.compareTo(listGroup.last().groupTitle, true) == 0
                            addMarkToEndAdapter(mark, isSameTitle, name)
                        }
                    }
                }
            }
        }

        if (!hasNextPage) {
            baseActivity.nextLoadPageMarks = baseActivity.currentLoadPageMarks
        }
    }

    /**
     * Appends a mark to the end of the adapter. When condition is true it joins the last group and
     * that group gets a created payload for its new last row; otherwise it becomes a new last
     * group and the append position moves on. Example: the last group at position 2 holds 5 marks,
     * so the payload is ("mark_created", 5) on item 2.
     */
    private fun addMarkToEndAdapter(mark: Mark, condition: Boolean, groupTitle: String) {
        adapterMarksAll?.listGroupData?.let { listGroup ->
            if (condition) {
                listGroup[listGroup.lastIndex].list.add(mark)
                adapterMarksAll?.notifyItemChanged(
                    adapterMarksAll!!.listGroupData!!.lastIndex,
                    MarksPushData("mark_created", listGroup[listGroup.lastIndex].list.lastIndex)
                )
            } else {
                adapterMarksAll?.listGroupData?.add(MarksGroupData(groupTitle, arrayListOf(mark)))
                adapterMarksAll?.notifyItemInserted(adapterMarksAll!!.listGroupData!!.lastIndex)
                firstInsertIndex++
            }
        }
    }

    /**
     * Stores the layout manager state in the activity and flags it for restoring; it returns
     * quietly when the layout manager is not linear, and any exception, such as a missing view, is
     * ignored.
     */
    fun saveRecyclerState() {
        try {
            val manager = if (requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.layoutManager is LinearLayoutManager)
                requireView().findViewById<RecyclerView>(R.id.rv_list_marks).layoutManager as LinearLayoutManager else return
            mainActivity.savedRecyclerState = manager.onSaveInstanceState()
            mainActivity.needRestoreMarks = true
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the stored state once: the state and the flag are cleared only after a live
     * MainActivity has applied them, so a failed check keeps them for a later attempt.
     */
    private fun restoreRecyclerState() {
        try {
            var needReturn = true

            activity?.let { act ->
                if (!act.isDestroyed && !act.isFinishing) {
                    if (act is MainActivity) {
                        if (mainActivity.needRestoreMarks) {
                            if (mainActivity.savedRecyclerState != null) {
                                requireView().findViewById<RecyclerView>(R.id.rv_list_marks)?.layoutManager?.onRestoreInstanceState(mainActivity.savedRecyclerState)
                                needReturn = false
                            }
                        }
                    }
                }
            }

            if (needReturn) {
                return
            }
            mainActivity.savedRecyclerState = null
            mainActivity.needRestoreMarks = false
        } catch (e: Exception) {
        }
    }

    /**
     * Shows or hides the activity-wide loading frame, only while a live MainActivity is attached.
     */
    override fun showOrHideProgressBar(show: Boolean) {
        activity?.let { act ->
            if (!act.isDestroyed && !act.isFinishing) {
                if (act is MainActivity) {
                    mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
                }
            }
        }
    }

    /**
     * Without a context the toast is dropped.
     */
    override fun showToast(text: String) {
        context?.let {
            showToast(text, it)
        }
    }

    /**
     * Dropping the adapter makes the next view build a new one; clearing the subscriptions stops
     * marksList emissions from reaching a view that is gone.
     */
    override fun onDestroyView() {
        adapterMarksAll = null
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * The isInitialized check covers a fragment destroyed before onViewCreated ran, when no
     * presenter was injected yet.
     */
    override fun onDestroy() {
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?): MarksFragment {
            val fragment = MarksFragment()

            data as CameraWithChildCamerasData
            fragment.modelData = data
            fragment.modelData?.position = data.position
            fragment.modelData?.list = data.list
            return fragment
        }
    }
}
