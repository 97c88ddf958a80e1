/*
 * Shows a list of camera groups so the user can choose which ones the camera `idCamera` belongs
 * to, and sends that choice to the presenter. `newInstance` fills `list` and `idCamera`.
 * `onCreateView` injects dependencies and attaches the presenter, and `onViewCreated` then builds
 * the toolbar, the adapter and the save and cancel buttons. Saving passes the keys of the
 * adapter's true entries to `presenter.syncGroups`. The presenter answers through `showResult`,
 * `updateGroups` and `showToast`. Further pages of groups load on scroll, with page counters kept
 * on `baseActivity`, and every subscription goes into `compositeDisposable` until the view is
 * destroyed.
 */
package by.pribevia.cctv.ui.cameras.choose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CameraGroupWrapper
import by.pribevia.cctv.mvp.BaseView
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.cameras.parentadapter.CamerasParentAdapter
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.navigation.Orderable
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.subsIoObsMain
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolLinks
import com.sysanex.aipixmobilesdk.models.transformToListChildCamera
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject

class ChooseGroupFragment : BaseFragment(), Orderable, ChooseGroupContract.View{

    @Inject
    lateinit var presenter: ChooseGroupContract.Presenter

    @Inject
    lateinit var apiManager: NetworkManager

    /**
     * Stays null when `list` is empty, because `setAdapter` then shows the empty screen and builds
     * no adapter.
     */
    var adapter: CamerasParentAdapter? = null

    override val order: Int
        get() = 1
    companion object {
        @JvmStatic
        fun newInstance(data: Any?) =
            ChooseGroupFragment().apply {
                if(data!=null) {
                    this.list = (data as CameraGroupWrapper).list
                    this.idCamera = data.id
                }
            }
    }

    /**
     * Replaced by `updateGroups`. Each time `setAdapter` runs, it decides between the list and the
     * empty screen from this.
     */
    var list : ArrayList<VideocontrolChildCamera> = arrayListOf()
    var idCamera: String = ""
    /**
     * Holds the permission subscription and every page request, and is cleared in `onDestroyView`.
     */
    var compositeDisposable = CompositeDisposable()


    /**
     * Takes over the shared activity toolbar for this screen. `onDestroyView` hides it again.
     */
    private fun initToolBar() {
        mainActivity.findViewById<View>(R.id.toolbar)?.isGone(false)
        mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.setText(getStringForLayoutByKey("choose_group"))
        mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<ImageView>(R.id.iv_back_toolbar)?.setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
            mainActivity.onBackPressed()
        }
        // The add-group button is shown here, and then the permission subscription in
        // `onViewCreated` hides it again unless "groups-store" is granted.
        mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<ImageView>(R.id.menu_item_1)?.isGone(false)
        mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<ImageView>(R.id.menu_item_1)?.setImageResource(R.drawable.ic_add_group_toolbar)
        mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<ImageView>(R.id.menu_item_1)?.setOnClickListener {
            val newGroupFragment = NewBaseInputDialogFragment()
            newGroupFragment.title = getStringForLayoutByKey("new_group")
            newGroupFragment.text = getStringForLayoutByKey("new_group")
            // Runs only while the fragment still has a context. The typed name goes to the
            // presenter, which is expected to call back through `updateGroups` or `showToast`.
            newGroupFragment.onOK = { text ->
                context?.let {
                    presenter.createGroup(text, it)
                }
            }
            newGroupFragment.buttonNo = getStringForLayoutByKey("cancel")
            newGroupFragment.buttonYes = getStringForLayoutByKey("create")
            newGroupFragment.show(childFragmentManager, "creating")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must come before `attachView`, because `presenter` is a lateinit field and
        // would throw if read uninitialised.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        return inflater.inflate(R.layout.fragment_cameras_groups, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(!isExternalBrand())
            requireView().findViewById<ImageView>(R.id.empty_picture)?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_empty_screen_nsc))
        else
            requireView().findViewById<ImageView>(R.id.empty_picture)?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_empty_screen))
        // The add-group FAB is hidden because this screen offers group creation from the toolbar
        // instead.
        val fab = requireView().findViewById<FloatingActionButton>(R.id.fab_add_group)
        fab.isGone(true)
        requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(false)
        requireView().findViewById<View>(R.id.line)?.isGone(false)
        initToolBar()
        setAdapter()
        // Pull-to-refresh is switched off, so this layout's progress indicator never shows here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_progress_bar)?.isRefreshing = false

        requireView().findViewById<LocalizedTextView>(R.id.tv_cancel_choose).setSafeOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
            mainActivity.onBackPressed()
        }
        requireView().findViewById<LocalizedTextView>(R.id.tv_save_choose).setSafeOnClickListener {
            // Keeps only the entries whose flag is true. The result is null only when there is no
            // adapter or no map.
            val updateList = adapter?.listHasCameraInGroupByPositionMap?.filter { it.value }
            // An empty map still leads to a sync, with an empty key list. Only a missing adapter
            // closes the screen without syncing.
            if (updateList != null) {
                presenter.syncGroups(idCamera, ArrayList(updateList.keys), mainActivity)
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
                mainActivity.onBackPressed()
            }
        }

        // The "add group" toolbar button is shown only with the groups-store permission
        val disposable = baseActivity.permissionsList.obsMain().subscribe({
            val permissionsList = it as ArrayList<String>
            mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<ImageView>(R.id.menu_item_1)?.isGone(!permissionsList.contains("groups-store"))

        },{
            it.printStackTrace()
        })
        disposable.addTo(compositeDisposable)

    }


    /**
     * Rebuilds the list from `list` each time it is called. `updateGroups` sets `adapter` to null
     * first, so a new adapter is created from the fresh data.
     */
    private fun setAdapter() {
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_list_group_g)?.isGone(false)
            requireView().findViewById<LinearLayout>(R.id.empty_screen)?.isGone(true)
            adapter = CamerasParentAdapter(
                mainActivity,
                isGroupFragment = true,
                isGroupChooserFragment = true,
                idCamera = idCamera
            )
            adapter?.submitList(list)
            requireView().findViewById<RecyclerView>(R.id.rv_list_group_g)?.setHasFixedSize(true)
            val manager = LinearLayoutManager(mainActivity)
            requireView().findViewById<RecyclerView>(R.id.rv_list_group_g)?.layoutManager = manager
            requireView().findViewById<RecyclerView>(R.id.rv_list_group_g)?.adapter = adapter
            var firstInsertIndex = list.size
            // Loads the next page of groups when the list is scrolled close to its end
            requireView().findViewById<RecyclerView>(R.id.rv_list_group_g).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastVPos = manager.findLastVisibleItemPosition()
                    // For example, with 20 items loaded, a last visible position of 18 or 19
                    // triggers this check.
                    if (lastVPos >= adapter?.currentList()!!.size - 2) {
                        // Acts as a lock against repeated requests. After `updateGroups` with a
                        // next link, next is 2 and current is 1. Scrolling near the end sets
                        // current to 2 and requests page 2. Later scrolls do nothing until a
                        // successful response with a next link raises next to 3.
                        if (baseActivity.nextLoadPageGroup != baseActivity.currentLoadPageGroup) {
                            baseActivity.currentLoadPageGroup = baseActivity.nextLoadPageGroup
                            val disposable = apiManager.getGroups(page = baseActivity.nextLoadPageGroup.toString()).subsIoObsMain()
                                .subscribe({
                                    // When the server reports no next page, next stays equal to
                                    // current, so loading stops for good.
                                    if (it.links.next != null)
                                        baseActivity.nextLoadPageGroup = baseActivity.nextLoadPageGroup + 1
                                    // Appends the new page to the adapter's current list in place.
                                    // If the adapter is gone, the response is dropped.
                                    val list = adapter?.currentList()?.apply { addAll(transformToListChildCamera(it.data)) } ?: return@subscribe
                                    // `setGroups` is called only after the differ has committed
                                    // the combined list.
                                    adapter?.differ?.submitList(list) { setGroups(list) }
                                    firstInsertIndex += transformToListChildCamera(it.data).size
                                }, { e ->
                                    baseActivity.currentLoadPageGroup = baseActivity.currentLoadPageGroup - 1
                                    // Network-level failures go to the activity's connection error
                                    // screen, but only while a live `MainActivity` is attached.
                                    // Any other error shows a generic toast.
                                    if (e is ConnectException || e is SocketTimeoutException || e is UnknownHostException) {
                                        if(activity!=null && !requireActivity().isDestroyed && !requireActivity().isFinishing && (activity is MainActivity))
                                            mainActivity.showHideErrorScreen("ERROR_TYPE_CONNECTION")
                                    } else {
                                        showToast(getStringForLayoutByKey("err_common"), requireContext())
                                    }
                                })
                            disposable.addTo(compositeDisposable)

                        }
                    }


                }
            })
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_list_group_g)?.isGone(true)
            requireView().findViewById<LocalizedTextView>(R.id.empty_mes)?.setText(getStringForLayoutByKey("empty_group_mes"))
            requireView().findViewById<LinearLayout>(R.id.empty_screen)?.isGone(false)
        }
    }

    /**
     * Any menu item acts as back: it hides the save bar and leaves the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
        mainActivity.onBackPressed()
        return true
    }


    /**
     * Called by the presenter after a sync. The label is passed on unchanged to
     * `MainActivity.updateGroupsAfterChoose`.
     */
    override fun showResult(labelSyncOrAsync: String) {
        requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
        mainActivity.updateGroupsAfterChoose(labelSyncOrAsync)
    }

    /**
     * Called with a fresh first page of groups, for example after a group is created.
     */
    override fun updateGroups(
        cameras: ArrayList<VideocontrolChildCamera>,
        links: VideocontrolLinks
    ) {
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
        // Both counters are reset to 1, so the scroll lock is closed unless `links.next` reopens
        // it by moving next to 2.
        baseActivity.nextLoadPageGroup = 1
        baseActivity.currentLoadPageGroup = 1
        setGroups(cameras)
        if (links.next != null)
            baseActivity.nextLoadPageGroup = baseActivity.nextLoadPageGroup + 1
        this.list = cameras
        // Clearing the adapter makes `setAdapter` build a new one with a new layout manager
        // instead of reusing the old list.
        adapter = null
        setAdapter()

    }

    /**
     * Left empty, so progress updates from the presenter have no effect on this screen.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {

    }

    /**
     * Messages that arrive after the activity is finishing, destroyed or not a `MainActivity` are
     * dropped.
     */
    override fun showToast(text: String) {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && (activity is MainActivity))
            showToast(text, mainActivity)
    }

    /**
     * Hides the shared toolbar and its menu button before clearing subscriptions, so the next
     * screen starts from a hidden toolbar.
     */
    override fun onDestroyView() {
        mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<ImageView>(R.id.menu_item_1)?.isGone(true)
        mainActivity.findViewById<View>(R.id.toolbar)?.isGone(true)
        // `clear` disposes pending page requests but leaves the container usable if the view is
        // created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The check guards the case where `onCreateView` never ran, so injection never happened
        // and `presenter` was never set.
        if(::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

}
