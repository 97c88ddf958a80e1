/*
 * Shows the user's intercoms as a paged list, loading each page through the injected presenter and
 * receiving results through the view callbacks such as showIntercoms, setNextPage, setPerPage and
 * deleteComplete. A load runs from getData to the presenter, then back into showIntercoms, which
 * drops ids already shown and passes the rest to showIntercomsList; that method either builds the
 * adapter or appends to it. The fields page, hasNextPage, perPage and firstInsertIndex hold the
 * paging state shared by the scroll listener, deletions and insertions. Edits made on other
 * screens are parked on mainActivity and applied on resume, after which they are cleared.
 * Single-item edits patch the adapter list in place, then tell the parent IntercomsFragment and
 * the home widgets.
 */
package by.pribevia.cctv.ui.intercom.pages.main

import android.content.Context
import android.os.Build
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
import by.pribevia.cctv.mvp.BaseView
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.dialogs.DialogInternetUtils
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapter
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.file_manager.Permissions
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.userStorage
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEvent
import com.sysanex.aipixmobilesdk.socket.custom.updatedMainEvents
import java.util.UUID
import javax.inject.Inject
import logcat.logcat

class IntercomsMainFragment : BaseFragment(), IntercomsMainContract.View {

    /**
     * Injected in onViewCreated, so it is uninitialized before the view exists; onDestroy checks
     * isInitialized for that reason.
     */
    @Inject
    lateinit var presenter: IntercomsMainContract.Presenter

    /**
     * Set by the presenter through setNextPage. The scroll listener clears it before requesting a
     * page, so further scroll events send no duplicate request until the presenter reports again.
     */
    private var hasNextPage = false
    /**
     * One-based page number sent to the presenter as a string. refreshData resets it to 1, the
     * scroll listener increments it and deleteComplete steps it back.
     */
    private var page = 1
    /**
     * Page size reported by the presenter. It stays zero until then, which deleteComplete guards
     * against before dividing.
     */
    private var perPage = 0
    /**
     * True after a load left both the incoming list and the adapter empty. onResume then redraws
     * the empty screen instead of reloading.
     */
    private var isLoadedListEmpty = false
    /**
     * Tracks how many items the adapter list holds and is used as the insert position when a page
     * is appended. Example: after a first page of 20 it is 20, so the next 20 are reported at
     * positions 20 to 39 and it becomes 40.
     */
    private var firstInsertIndex = 0

    /**
     * Null means nothing has been loaded yet; refreshData nulls it so the next result builds a
     * fresh adapter.
     */
    private var intercomsMainAdapter: IntercomsMainAdapter? = null

    private var dialogFlat: NewBaseInputDialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intercom_page_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_INTERCOM")
        // Injection has to happen before attachView, because the presenter field is only set here.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        // The empty-state picture depends on isExternalBrand.
        if (!isExternalBrand()) requireView().findViewById<ImageView>(R.id.empty_image_intercom)?.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_no_intercom_navek, null)
        )
        else requireView().findViewById<ImageView>(R.id.empty_image_intercom)?.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_no_intercom, null)
        )

        requireView().findViewById<LocalizedTextView>(R.id.empty_intercom_add).isGone(true)

        // Generates a random UUID only when none is stored, so later launches keep the same value.
        // Any exception is only printed, so view setup carries on.
        try {
            if (userStorage.getRandomUuidForCall().isEmpty()) {
                val uuidNew = UUID.randomUUID().toString()
                userStorage.setRandomUuidForCall(uuidNew)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // On API 33 and above without notification permission, a dialog asks the user; its grant
        // button requests notification and SIP permissions, while deny does nothing. Otherwise
        // only Permissions.isSipPermissions is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !Permissions.hasNotificationPermission(
                mainActivity
            )
        ) {
            DialogInternetUtils().showSimpleAlertDialog(
                mainActivity,
                LocalData.getStringForLayoutByKey("notification_permissions_required"),
                LocalData.getStringForLayoutByKey("notification_permissions_needs"),
                LocalData.getStringForLayoutByKey("grant"),
                { Permissions.requestNotificationAndSipPermissions(mainActivity) },
                LocalData.getStringForLayoutByKey("deny"),
                { }
            ).create().show()
        } else {
            Permissions.isSipPermissions(mainActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        // Branches are checked in order. Pending pushes force a full reload. A previously empty
        // result redraws the empty screen and applies parked edits. With no adapter yet, the first
        // page is loaded and parked edits are discarded. Otherwise the kept adapter is reattached
        // to this view's RecyclerView and parked edits are applied.
        when {
            mainActivity.hasIntercomPushes -> {
                refreshData()
                // The flag is cleared after the reload starts, so later resumes do not reload
                // again.
                mainActivity.hasIntercomPushes = false
            }

            isLoadedListEmpty -> {
                showIntercoms(arrayListOf())
                getSavedData()
            }

            intercomsMainAdapter == null -> {
                getData()
                clearSavedData()
            }

            else -> {
                setAdapter()
                getSavedData()
                if (intercomsMainAdapter?.list?.isEmpty() == true) {
                    showIntercoms(arrayListOf())
                }
            }
        }
    }

    /**
     * Drops parked edits and the adapter and restarts at page 1, so the next showIntercoms builds
     * a new adapter.
     */
    fun refreshData() {
        clearSavedData()
        intercomsMainAdapter = null
        page = 1
        getData()
    }

    private fun getData() {
        // Does nothing while the fragment has no context.
        context?.let {
            presenter.getIntercoms(it, page.toString())
        }
    }

    /**
     * Applies edits that other screens stored on mainActivity, in the order title, settings, then
     * added intercom. It then clears them so each one is applied once.
     */
    private fun getSavedData() {
        mainActivity.changedTitleIntercom?.run {
            intercomTitleChanged(this)
        }
        mainActivity.changedSettingsIntercom?.run {
            intercomSettingsChanged(this)
        }
        mainActivity.addedIntercom?.run {
            addNewIntercom(this)
        }
        clearSavedData()
    }

    private fun clearSavedData() {
        if (mainActivity.changedTitleIntercom != null) mainActivity.changedTitleIntercom = null
        if (mainActivity.changedSettingsIntercom != null) mainActivity.changedSettingsIntercom = null
        if (mainActivity.addedIntercom != null) mainActivity.addedIntercom = null
    }

    /**
     * Keeps only items whose id is not already in the adapter. Example: the adapter holds ids 1,
     * 2, 3 and the list brings 3 and 4, so only 4 is appended. When nothing is new and the adapter
     * is null or empty, the empty screen is shown with the no_intercoms text. When nothing is new
     * but items exist, the view is left as it is. The parent is notified in every case.
     */
    override fun showIntercoms(list: ArrayList<VideocontrolIntercom>) {
        val filteredList = arrayListOf<VideocontrolIntercom>()
        list.forEach {
            if (!getIntercomItemsIds().contains(it.id)) {
                filteredList.add(it)
            }
        }

        if (filteredList.isNotEmpty()) {
            isLoadedListEmpty = false

            requireView().findViewById<RecyclerView>(R.id.rv_intercom_main)?.isGone(false)
            requireView().findViewById<ConstraintLayout>(R.id.empty_screen_intercom)?.isGone(true)

            showIntercomsList(filteredList)
        } else if (intercomsMainAdapter == null || intercomsMainAdapter?.list?.isEmpty() == true) {
            isLoadedListEmpty = true

            requireView().findViewById<RecyclerView>(R.id.rv_intercom_main)?.isGone(true)
            requireView().findViewById<LocalizedTextView>(R.id.empty_title_intercom)
                ?.setText(getStringForLayoutByKey("no_intercoms"))
            requireView().findViewById<ConstraintLayout>(R.id.empty_screen_intercom)?.isGone(false)
        }
        (parentFragment as? IntercomsFragment)?.intercomsLoaded()
    }

    override fun setNextPage(hasNextPage: Boolean) {
        this.hasNextPage = hasNextPage
    }

    override fun setPerPage(value: Int) {
        perPage = value
    }

    /**
     * A null or empty adapter is replaced by a new one wired to the click, open and more handlers,
     * and firstInsertIndex restarts at 0. Otherwise the items are appended at firstInsertIndex.
     */
    private fun showIntercomsList(list: ArrayList<VideocontrolIntercom>) {
        if (intercomsMainAdapter == null || intercomsMainAdapter?.list?.isEmpty() == true) {
            firstInsertIndex = 0
            intercomsMainAdapter =
                IntercomsMainAdapter(list, mainActivity, "VIEW_TYPE_INTERCOM_MAIN")
            intercomsMainAdapter?.onClick = {
                clickIntercom(it)
            }
            intercomsMainAdapter?.onClickOpen = {
                openIntercom(it)
            }
            intercomsMainAdapter?.onClickMore = {
                showMoreMenu(it)
            }
            setAdapter()
        } else {
            intercomsMainAdapter?.list?.addAll(list)
            intercomsMainAdapter?.notifyItemRangeInserted(
                firstInsertIndex,
                list.size
            )
        }
        firstInsertIndex += list.size

        if (prefs.needUpdateIntercomsForCurrentSession) {
            prefs.needUpdateIntercomsForCurrentSession = false

            val cameras = arrayListOf<VideocontrolCamera>()
            val camerasAll = mainActivity.camerasListAll.value
            val camerasAllIds = camerasAll?.map { camera -> camera.id }
            list.forEach {
                it.camera?.run {
                    if (camerasAllIds?.contains(id) == false) {
                        cameras.add(this)
                    }
                }
            }
        }

        // A pending widget target is scrolled to once the list is shown, then cleared so it
        // happens only once.
        mainActivity.widgetIntercomId?.run {
            scrollToWidgetIntercom(this)
            mainActivity.widgetIntercomId = null
        }
    }

    /**
     * Builds a new LinearLayoutManager on every call. Clearing the scroll listeners before adding
     * one means repeated calls, from onResume and showIntercomsList, leave exactly one listener.
     */
    private fun setAdapter() {
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_main)?.run {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = intercomsMainAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_main)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_main)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val list = intercomsMainAdapter?.list ?: return
                val visibleItemCount = linearLayoutManager.findLastVisibleItemPosition()

                // Only downward scrolls count. A page is requested when the last visible position
                // reaches two items short of the end while more pages exist. Example: with 20
                // items, position 18 or higher triggers it.
                if (dy > 0) {
                    if (visibleItemCount >= list.size - 2 && hasNextPage) {
                        hasNextPage = false
                        page += 1
                        getData()
                    }
                }
            }
        })
    }

    /**
     * Linear search for the item's position; nothing happens if the id is absent.
     */
    private fun scrollToWidgetIntercom(idIntercom: Int) {
        val items = intercomsMainAdapter?.list ?: arrayListOf()
        var position = 0
        items.forEach {
            if (it.id == idIntercom) {
                requireView().findViewById<RecyclerView>(R.id.rv_intercom_main)
                    ?.smoothScrollToPosition(position)
                return
            } else position++
        }
    }

    private fun clickIntercom(intercom: VideocontrolIntercom) {
        (parentFragment as? IntercomsFragment)?.openCameraLive(intercom)
    }

    /**
     * Closes the flat dialog and merges the returned intercom into the list through
     * activateIntercom.
     */
    override fun successSetFlat(intercom: VideocontrolIntercom) {
        dialogFlat?.dismiss()
        activateIntercom(intercom)
    }

    override fun errorSetFlat(message: String) {
        dialogFlat?.showError(message)
    }

    fun resetRecyclerItems() {
        val list = intercomsMainAdapter?.list
        // The RESET_ITEMS payload rebinds every row as a partial update.
        intercomsMainAdapter?.notifyItemRangeChanged(0, list!!.size, "RESET_ITEMS")
    }

    private fun openIntercom(intercom: VideocontrolIntercom) {
        presenter.openDoor(mainActivity, intercom.id.toString())
    }

    override fun doorOpened() {
        showToast(getStringForLayoutByKey("door_opened"))
    }

    /**
     * Collects the adapter positions whose ids were deleted. The code then removes them, updates
     * paging, reloads or shows the empty state, and notifies the parent, the cameras_updated
     * listeners and the widgets for the deleted ids.
     */
    override fun deleteComplete(listDeletedIds: ArrayList<Int>) {
        val deletedItems = arrayListOf<Int>()
        var index = 0
        intercomsMainAdapter?.list?.forEach {
            if (listDeletedIds.contains(it.id)) {
                deletedItems.add(index)
            }
            index++
        }
        // Removes from the highest position down, so earlier removals do not shift the positions
        // still to be removed. Example: positions 2 and 5 are removed as 5, then 2.
        deletedItems.reversed().forEach {
            intercomsMainAdapter?.list?.removeAt(it)
            intercomsMainAdapter?.notifyItemRemoved(it)
        }
        // Keeps firstInsertIndex equal to the list size, clamped at 0.
        firstInsertIndex -= deletedItems.size

        if (firstInsertIndex < 0) {
            firstInsertIndex = 0
        }

        if (hasNextPage) {
            // Step the page back by the number of full pages removed, then reload
            val countRemovedPages = if (perPage != 0) listDeletedIds.size / perPage else 0
            page -= countRemovedPages
            if (page < 1) {
                page = 1
            }
            getData()
        } else {
            if (intercomsMainAdapter?.list.isNullOrEmpty()) {
                showIntercoms(arrayListOf())
            }
            (parentFragment as? IntercomsFragment)?.intercomsLoaded()
        }
        (parentFragment as? IntercomsFragment)?.intercomsDeleted()
        updatedMainEvents.postValue(UpdateEvent("cameras_updated"))
        ViewUtils.updateChosenIntercomsWidgets(mainActivity.applicationContext, ArrayList<Int?>(listDeletedIds))
    }

    private fun showMoreMenu(intercom: VideocontrolIntercom) {
        (parentFragment as? IntercomsFragment)?.setStateBottomSheetActions(
            3,
            intercom
        )
    }

    /**
     * With items present, the new intercom goes to the top and firstInsertIndex grows, so later
     * pages still append at the end. Otherwise it goes through showIntercoms, which builds the
     * adapter and hides the empty screen.
     */
    fun addNewIntercom(intercom: VideocontrolIntercom) {
        if (intercomsMainAdapter != null) {
            if (intercomsMainAdapter?.list?.isEmpty() == true) {
                showIntercoms(arrayListOf(intercom))
            } else {
                intercomsMainAdapter?.list?.add(0, intercom)
                intercomsMainAdapter?.notifyItemInserted(0)
                firstInsertIndex += 1
                (parentFragment as? IntercomsFragment)?.intercomsLoaded()
            }
        } else {
            showIntercoms(arrayListOf(intercom))
        }
        updatedMainEvents.postValue(UpdateEvent("cameras_updated"))
        ViewUtils.updateChosenIntercomsWidgets(mainActivity.applicationContext, arrayListOf(intercom.id))
    }

    /**
     * Replaces the first item with the same id in place; the labeled return stops the loop there.
     * If no item matches, the intercom is added at the top instead.
     */
    fun activateIntercom(intercom: VideocontrolIntercom) {
        var add = true
        run loop@{
            intercomsMainAdapter?.list?.forEachIndexed { index, itemIntercom ->
                if (itemIntercom.id == intercom.id) {
                    intercomsMainAdapter?.list?.set(index, intercom)
                    intercomsMainAdapter?.notifyItemChanged(index)
                    add = false
                    return@loop
                }
            }
        }
        if (add) {
            addNewIntercom(intercom)
        } else {
            (parentFragment as? IntercomsFragment)?.intercomsLoaded()
        }
        updatedMainEvents.postValue(UpdateEvent("cameras_updated"))
        ViewUtils.updateChosenIntercomsWidgets(mainActivity.applicationContext, arrayListOf(intercom.id))
    }

    fun changeIntercomTitle(intercomId: Int, title: String) {
        presenter.changeIntercomTitle(mainActivity, intercomId, title)
    }

    /**
     * Copies only the title and rebinds that row with the CHANGE_TITLE payload. Without a match,
     * only the widgets are refreshed.
     */
    override fun intercomTitleChanged(intercom: VideocontrolIntercom) {
        run loop@{
            intercomsMainAdapter?.list?.forEachIndexed { index, itemIntercom ->
                if (itemIntercom.id == intercom.id) {
                    intercomsMainAdapter?.list?.get(index)?.title = intercom.title
                    intercomsMainAdapter?.notifyItemChanged(index, "CHANGE_TITLE")
                    return@loop
                }
            }
        }
        ViewUtils.updateChosenIntercomsWidgets(mainActivity.applicationContext, arrayListOf(intercom.id))
    }

    /**
     * Copies only is_online and rebinds with the CHANGE_STATUS_ONLINE payload. The widgets are
     * refreshed whether or not a row matched.
     */
    fun changeIntercomStatusOnline(intercom: VideocontrolIntercom) {
        run loop@{
            intercomsMainAdapter?.list?.forEachIndexed { index, itemIntercom ->
                if (itemIntercom.id == intercom.id) {
                    intercomsMainAdapter?.list?.get(index)?.is_online = intercom.is_online
                    intercomsMainAdapter?.notifyItemChanged(index, "CHANGE_STATUS_ONLINE")
                    return@loop
                }
            }
        }
        ViewUtils.updateChosenIntercomsWidgets(mainActivity.applicationContext, arrayListOf(intercom.id))
    }

    /**
     * Copies is_enabled and timetable to the first matching item, and the return exits the method;
     * this path does not refresh the widgets.
     */
    private fun intercomSettingsChanged(intercom: VideocontrolIntercom) {
        intercomsMainAdapter?.list?.forEachIndexed { index, itemIntercom ->
            if (itemIntercom.id == intercom.id) {
                intercomsMainAdapter?.list?.get(index)?.is_enabled = intercom.is_enabled
                intercomsMainAdapter?.list?.get(index)?.timetable = intercom.timetable
                intercomsMainAdapter?.notifyItemChanged(index, "CHANGE_SETTINGS")
                return
            }
        }
    }

    /**
     * Ids of the items currently shown, or an empty list when there is no adapter.
     */
    private fun getIntercomItemsIds(): List<Int> {
        return intercomsMainAdapter?.list?.map { intercom ->
            intercom.id
        } ?: listOf()
    }

    private fun getIntercomAllItemsCount(): Int {
        return intercomsMainAdapter?.list?.size ?: 0
    }

    fun getIntercomActiveItemsCount(): Int {
        return intercomsMainAdapter?.list?.size ?: 0
    }
    
    fun getFirstActiveIntercom(): VideocontrolIntercom? {
        return intercomsMainAdapter?.list?.first()
    }

    /**
     * The loading overlay belongs to the activity. With show true it is made visible; with show
     * false it is hidden in both branches, whatever screenNumber is.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        logcat { "showOrHideProgressBar show = $show, screenNumber = $screenNumber, is current = ${(parentFragment as? IntercomsFragment)?.currentPagerPage == screenNumber} " }
        if (show || (parentFragment as? IntercomsFragment)?.currentPagerPage == screenNumber) {
            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
        } else {
            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(true)
        }
    }

    override fun showToast(text: String) {
        // Does nothing while the fragment has no context.
        context?.let {
            showToast(text, it)
        }
    }

    override fun onDestroy() {
        // The guard covers a destroy that comes before onViewCreated has injected the presenter,
        // where reading the lateinit field would throw.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
