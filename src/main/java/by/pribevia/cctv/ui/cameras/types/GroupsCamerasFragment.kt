/*
 * Shows the user's camera groups in a RecyclerView through a CamerasParentAdapter, driven by
 * streams held on the hosting activity: the full group list, single-group updates and the
 * permission list. A full list either shows the empty screen or builds a fresh adapter, and then
 * reapplies any scroll and expansion state saved earlier into activity fields by saveParentState.
 * Scrolling near the end loads the next page with apiManager, using the activity's
 * nextLoadPageGroup and currentLoadPageGroup counters as a guard. All subscriptions go into
 * compositeDisposable, which onDestroyView clears along with the adapters.
 */
package by.pribevia.cctv.ui.cameras.types

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ParentUpdateModelData
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.cameras.parentadapter.CamerasParentAdapter
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isGoneAnim
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.collapseAlpha
import by.pribevia.cctv.ui.utils.toPx

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sysanex.aipixmobilesdk.models.transformToListChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera

import io.reactivex.disposables.CompositeDisposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.inject.Inject

class GroupsCamerasFragment : BaseFragment() {

    /**
     * Replaced by every createListCamerasGroup call and set to null in onDestroyView; the other
     * methods treat null as meaning no list has been built.
     */
    var parentAdapter: CamerasParentAdapter? = null
    /**
     * True only while the latest permission list contains "groups-store"; it gates the add-group
     * FAB and the empty-screen arrow.
     */
    var canCreateGroup = false
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Kept equal to the number of loaded groups: set to the list size when the adapter is built,
     * then grown by each page's size.
     */
    private var firstInsertIndex: Int = 0
    /**
     * The last non-empty group list received; a null or empty emission leaves it unchanged, so a
     * rebuild reuses the previous data.
     */
    private var list: ArrayList<VideocontrolChildCamera> = arrayListOf()

    @Inject
    lateinit var apiManager: NetworkManager

    @Inject
    lateinit var localManager: LocalManager

    /**
     * Makes sure the retry callback is registered with SingletonErrorHandler only once for this
     * fragment instance; nothing in this file resets it.
     */
    private var hasErrorAlready = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the fragment's current view when one is already set, and otherwise inflates the
        // layout.
        return view ?: inflater.inflate(R.layout.fragment_cameras_groups, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before anything touches apiManager or localManager, such as
        // loadPaginationGroup.
        App.appComponent?.inject(this)

        if (!isExternalBrand()) {
            view.findViewById<ImageView>(R.id.empty_picture)
                ?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_empty_screen_nsc))
        } else {
            view.findViewById<ImageView>(R.id.empty_picture)
                ?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_empty_screen))
        }

        subscribeOnCameraGroup()
        subscribeOnPermissionUpdated()

        // The permission subscriber above may already have set the FAB's visibility, and this call
        // overrides it on the widget screen; a later permission emission can change it again.
        view.findViewById<FloatingActionButton>(R.id.fab_add_group)?.isGone(mainActivity.isWidgetScreen)

        view.findViewById<FloatingActionButton>(R.id.fab_add_group).setSafeOnClickListener {
            showDialogCreateGroup()
        }

        // Off at start; the swipe layout works only as a loading indicator and is enabled only
        // while it is showing.
        showProgressBar(false)

        view.findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.setColorSchemeResources(R.color.colorPrimary)
    }

    @SuppressLint("CheckResult")
    private fun subscribeOnCameraGroup() {
        // With a non-empty list, the adapter is rebuilt when none exists, the RecyclerView has no
        // adapter, or the size differs. With an equal size it is rebuilt only when
        // hasGroupCamerasPushes is set, and the flag is cleared after the rebuild. Example: an
        // adapter of 5 items, a new list of 5 and no pushes means the old adapter stays and the
        // new data is not submitted.
        baseActivity.camerasGroups.obsMain().subscribe({
            if (it.isNullOrEmpty()) {
                view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.isGone(true)
                view?.findViewById<LocalizedTextView>(R.id.empty_mes)?.text = getStringForLayoutByKey("empty_group_mes")
                view?.findViewById<LinearLayout>(R.id.empty_screen)?.isGone(false)
                view?.findViewById<ImageView>(R.id.iv_arrow_add_group)?.isGone(!canCreateGroup)
            } else {
                view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.isGone(false)
                view?.findViewById<LinearLayout>(R.id.empty_screen)?.isGone(true)

                if (parentAdapter == null || view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.adapter == null || it.size != parentAdapter?.itemCount) {
                    createListCamerasGroup(it)
                } else {
                    if (mainActivity.hasGroupCamerasPushes) {
                        createListCamerasGroup(it)
                        mainActivity.hasGroupCamerasPushes = false
                    }
                }
                view?.findViewById<ImageView>(R.id.iv_arrow_add_group)?.isGone(true)
                // Runs after any rebuild so that the saved layout state is applied to the adapter
                // that is now attached.
                restoreParentState()
            }
        }, {
            it.printStackTrace()
        }).addTo(compositeDisposable)

        // Patches a single group when an adapter exists; otherwise it falls back to a full rebuild
        // from the current camerasGroups value.
        baseActivity.camerasGroupsUpdate.obsMain().subscribe({
            if (it != null && parentAdapter != null) {
                updateListAndGrid(it)
            } else {
                createListCamerasGroup(baseActivity.camerasGroups.value)
            }
        }, {
            it.printStackTrace()
        }).addTo(compositeDisposable)
    }

    @SuppressLint("CheckResult")
    private fun subscribeOnPermissionUpdated() {
        baseActivity.permissionsList.obsMain().subscribe({
            canCreateGroup = it.contains("groups-store")

            view?.findViewById<FloatingActionButton>(R.id.fab_add_group)?.isGone(!canCreateGroup)

            // The arrow only points users to the FAB from the empty screen, so it is toggled only
            // while that screen is visible.
            if (view?.findViewById<LinearLayout>(R.id.empty_screen)?.isVisible == true) {
                view?.findViewById<ImageView>(R.id.iv_arrow_add_group)?.isGone(!canCreateGroup)
            }

            // Forwards the whole permission list so the adapter can show or hide the per-group
            // options.
            parentAdapter?.showHideOptionsGroup(it, true)
        }, {
            it.printStackTrace()
        }).addTo(compositeDisposable)
    }


    /**
     * Does nothing unless the adapter has a currentClickedPosition. If the update targets a
     * different group from the expanded one, the whole item is replaced and redrawn. If it targets
     * the expanded group, only is_favorite and name are copied into that camera, and data is
     * passed as a payload for a partial bind. Example: group 2 expanded and an update for group 4
     * means item 4 is replaced.
     */
    private fun updateListAndGrid(data: ParentUpdateModelData) {
        val parentPosition = data.parentPosition
        val childPosition = data.childPosition

        parentAdapter?.let { parentAdapter ->
            parentAdapter.currentList()?.let { list ->
                parentAdapter.currentClickedPosition?.let {
                    if (it != parentPosition) {
                        // Writes straight into the adapter's current list; parentPosition and
                        // childPosition are used without a bounds check.
                        list[parentPosition] = data.child
                        parentAdapter.notifyItemChanged(parentPosition)
                    } else {
                        list[parentPosition].cameras?.let { groupCameras ->
                            groupCameras[childPosition].is_favorite = data.camera.is_favorite
                            groupCameras[childPosition].name = data.camera.name
                            parentAdapter.notifyItemChanged(parentPosition, data)
                        }
                    }
                }
            }
        }
    }

    private fun createListCamerasGroup(it: ArrayList<VideocontrolChildCamera>? = null) {
        if (!it.isNullOrEmpty()) list = it

        // The saved expanded position and group id are handed to the new adapter only while a
        // restore is pending.
        val parentClickedPosition =
            if (baseActivity.needRestoreGroup) baseActivity.clickedParentPosition else null
        val groupId =
            if (baseActivity.needRestoreGroup) baseActivity.clickedGroupId else null

        val parentAdapter =
            CamerasParentAdapter(
                baseActivity,
                parentClickedPosition,
                groupId,
                isGroupFragment = true,
                permissionsList = baseActivity.permissionsList.value
            )

        // Every rebuild creates a new adapter, so callers lose any adapter-local state except what
        // these restore arguments carry.
        parentAdapter.submitList(list)

        parentAdapter.onClickItem = { item, index ->
            showCheckWifiDialog(mainActivity, item, index) {
                // Saves the scroll position and the expanded index before a camera opens, so the
                // list can be restored on return.
                this.saveParentState(savePosition = true)
            }
        }

        parentAdapter.onClickOption = {
            mainActivity.showHideBottomSheet(true, camera = it)
        }

        parentAdapter.onClickOptionGroup = {
            mainActivity.showHideBottomSheetGroup(true, childCamera = it)
        }

        this@GroupsCamerasFragment.parentAdapter = parentAdapter

        view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.layoutManager = linearLayoutManager
        view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.adapter = this@GroupsCamerasFragment.parentAdapter
        // The RecyclerView's layout manager is replaced on every rebuild, and restoreParentState
        // then writes the saved state into this new one.
        firstInsertIndex = list.size

        val fab = view?.findViewById<FloatingActionButton>(R.id.fab_add_group)

        // Brings back a FAB that scrolling hid, but only when group creation is permitted.
        if (!fab!!.isShown && canCreateGroup) {
            fab.show()
        }

        view?.findViewById<RecyclerView>(R.id.rv_list_group_g)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // True from the start of a drag until the list settles to idle; it stops the
                // margin reset during an active scroll.
                var isScrolledState = false

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val fab = view?.findViewById<FloatingActionButton>(R.id.fab_add_group)

                    if (fab != null) {
                        // Scrolling up (dy < 0) shows the FAB and scrolling down hides it, both
                        // only when creation is permitted.
                        if (dy < 0 && !fab.isShown && canCreateGroup) {
                            fab.show()
                        } else if (dy > 0 && fab.isShown && canCreateGroup) {
                            fab.hide()
                        }
                    }

                    this@GroupsCamerasFragment.parentAdapter?.let { parentAdapter ->
                        parentAdapter.currentList()?.let { list ->
                            val linearLayoutManager = linearLayoutManager as LinearLayoutManager

                            if (dy > 0) {

                                // Loads the next page when the last visible item is one of the
                                // final two and no load for that page is in flight. Example: 20
                                // items and last visible 18 means 18 >= 18, so a load starts.
                                // Because loadPaginationGroup sets current equal to next, further
                                // triggers are blocked until a success advances next. When
                                // links.next is null, next is not advanced, so loading stops.
                                if (linearLayoutManager.findLastVisibleItemPosition() >= list.size - 2
                                    && baseActivity.nextLoadPageGroup != baseActivity.currentLoadPageGroup) {
                                    loadPaginationGroup()

                                    // Hides the progress indicator 5 seconds later whether or not
                                    // the request has finished.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        showProgressBar(false)
                                    }, 5000)
                                }
                            }
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isScrolledState = true
                    }

                    val canScrollEnd = recyclerView.canScrollVertically(1)
                    val canScrollTop = recyclerView.canScrollVertically(-1)

                    // When everything fits on screen and the user starts dragging, the last
                    // expanded parent layout gets a 66dp bottom margin. When no drag is in
                    // progress the margin is set back to 0. A null lastParentLayout makes the cast
                    // throw, and the empty catch ignores it.
                    if (!canScrollEnd && !canScrollTop && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        try {
                            val params = parentAdapter?.lastParentLayout?.layoutParams as ViewGroup.MarginLayoutParams
                            params.bottomMargin = 66.toPx()
                            parentAdapter?.lastParentLayout?.layoutParams = params

                        } catch (e: Exception) {
                        }

                    } else if (!isScrolledState) {
                        try {
                            val params = parentAdapter?.lastParentLayout?.layoutParams as ViewGroup.MarginLayoutParams
                            params.bottomMargin = 0
                            parentAdapter?.lastParentLayout?.layoutParams = params

                        } catch (e: Exception) {
                        }
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        isScrolledState = false
                    }
                }
            })
    }

    /**
     * Acts only when the list is visible and has children. It stores the layout manager state on
     * the activity and marks a restore as pending. If an expanded child frame is showing, it also
     * stores either the clicked index (savePosition) or the id of the group at that index.
     */
    fun saveParentState(savePosition: Boolean = true) {
        if (view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.childCount != 0 && view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.isVisible == true) {
            val layoutManager =
                view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.layoutManager as LinearLayoutManager

            baseActivity.savedRecyclerState = layoutManager.onSaveInstanceState()
            baseActivity.needRestoreGroup = true

            if (parentAdapter?.lastChildFrameLayout?.isVisible == true) {
                if (savePosition) {
                    baseActivity.clickedParentPosition = parentAdapter?.lastClickedPosition
                } else {
                    parentAdapter?.lastClickedPosition?.let { position ->
                        parentAdapter?.let { baseActivity.clickedGroupId = it.currentList()[position].id }
                    }
                }
            }
        }
    }

    /**
     * Restores once, then clears all four restore fields so that later emissions do not jump back
     * to the saved state.
     */
    private fun restoreParentState() {
        try {
            if (baseActivity.needRestoreGroup && baseActivity.savedRecyclerState != null) {
                view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.layoutManager?.onRestoreInstanceState(
                    mainActivity.savedRecyclerState
                )

                baseActivity.savedRecyclerState = null
                baseActivity.needRestoreGroup = false
                baseActivity.clickedParentPosition = null
                baseActivity.clickedGroupId = null
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("CheckResult")
    internal fun loadPaginationGroup() {
        // Marking the page as current before the request blocks the scroll trigger from requesting
        // the same page twice.
        baseActivity.currentLoadPageGroup = baseActivity.nextLoadPageGroup

        apiManager.getGroups(baseActivity.nextLoadPageGroup.toString())
            .subsIoObsMain()
            .subscribe({
                if (it.links.next != null) {
                    // The next page is advanced only when the response links to a further page.
                    baseActivity.nextLoadPageGroup = baseActivity.nextLoadPageGroup + 1
                }

                // Appends to the adapter's own list and quits if the adapter is gone; setGroups
                // receives the list only after the differ has applied it.
                val list = parentAdapter?.currentList()?.apply { addAll(transformToListChildCamera(it.data)) } ?: return@subscribe
                parentAdapter?.differ?.submitList(list) { setGroups(list) }
                firstInsertIndex += transformToListChildCamera(it.data).size
            }, {
                showProgressBar(true)

                // Rolls current back so it differs from next again, which lets scrolling retry the
                // load. Example: next = 3 sets current to 3 during the load, and a failure sets it
                // to 2, so 3 != 2 re-arms the trigger.
                baseActivity.currentLoadPageGroup = baseActivity.currentLoadPageGroup - 1

                // Connection, timeout and unknown-host failures show the connection error screen
                // when the MainActivity is still alive; any other failure only shows a toast.
                if (it is ConnectException || it is SocketTimeoutException || it is UnknownHostException) {
                    if (activity != null
                        && !requireActivity().isDestroyed
                        && !requireActivity().isFinishing
                        && activity is MainActivity
                    ) {
                        mainActivity.showHideErrorScreen("ERROR_TYPE_CONNECTION")
                    }

                    if (!hasErrorAlready) {
                        hasErrorAlready = true

                        // Registers a retry of this load with the shared error handler, guarded by
                        // hasErrorAlready.
                        SingletonErrorHandler.instance.callbackList.add {
                            loadPaginationGroup()
                        }
                    }
                } else {
                    showToast(getStringForLayoutByKey("err_common"), requireContext())
                }

                Handler(Looper.getMainLooper()).postDelayed({
                    showProgressBar(false)
                }, 1000)
            }).addTo(compositeDisposable)
    }

    private fun showDialogCreateGroup() {
        val dialog = NewBaseInputDialogFragment()
        dialog.title = getStringForLayoutByKey("new_group")
        dialog.text = getStringForLayoutByKey("new_group")
        // Saves the expanded group's id instead of its index before the group is created, and the
        // next rebuild passes that id to the adapter.
        dialog.onOK = {
            this.saveParentState(savePosition = false)
            mainActivity.createGroup(it)
        }
        dialog.buttonNo = getStringForLayoutByKey("cancel")
        dialog.buttonYes = getStringForLayoutByKey("create")
        dialog.show(this.childFragmentManager, "redacting")
    }

    /**
     * Requires lastChildFrameLayout to be non-null, because a null makes the cast throw. The frame
     * fades out first and is hidden 200 ms later so the fade can play.
     */
    fun hideLastElement() {
        val frameLayout = parentAdapter?.lastChildFrameLayout as FrameLayout
        if (frameLayout.isVisible) {
            frameLayout.collapseAlpha()

            Handler(Looper.getMainLooper()).postDelayed({
                frameLayout.isGone(true)
            }, 200)
        }
    }

    /**
     * SNAP_TO_START makes the target group line up with the top edge instead of just scrolling
     * into view.
     */
    fun scrollRecyclerTop(position: Int) {
        val smoothScroller: LinearSmoothScroller =
            object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }

        smoothScroller.targetPosition = position

        view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.layoutManager?.startSmoothScroll(
            smoothScroller
        )
    }

    /**
     * Acts only on the expanded group's frame, showing the grid recycler when prefs.needTiles is
     * set and the list recycler otherwise.
     */
    fun changeToListOrGrid() {
        parentAdapter?.currentClickedPosition?.let {
            val lastFrameLayout = parentAdapter?.lastChildFrameLayout as FrameLayout

            if (lastFrameLayout.isVisible) {
                val listRecyclerFrom = lastFrameLayout.findViewById<RecyclerView>(R.id.rv_list_inner)
                val gridRecyclerFrom = lastFrameLayout.findViewById<RecyclerView>(R.id.rv_grid_inner)

                if (prefs.needTiles) {
                    listRecyclerFrom.isGoneAnim(true)
                    gridRecyclerFrom.isGoneAnim(false)
                } else {
                    gridRecyclerFrom.isGoneAnim(true)
                    listRecyclerFrom.isGoneAnim(false)
                }
            }
        }
    }

    private fun showProgressBar(needShow: Boolean) {
        // Enabled and refreshing are tied together so the user cannot pull to refresh while no
        // load is showing.
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isEnabled = needShow
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = needShow
    }

    override fun onDestroyView() {
        super.onDestroyView()

        parentAdapter = null
        view?.findViewById<RecyclerView>(R.id.rv_list_group_g)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.rv_list_inner)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.rv_grid_inner)?.adapter = null
        // clear disposes the current subscriptions but keeps the container usable, so
        // onViewCreated can add new ones to it.
        compositeDisposable.clear()
    }
}
