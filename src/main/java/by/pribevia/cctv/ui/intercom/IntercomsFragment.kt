/*
 * Hosts a three-tab pager of intercoms, visitors and visit history, and coordinates the shared
 * toolbar, an actions bottom sheet and a delete bottom sheet across those tabs. The page fragments
 * are created only when their fields are null and are then kept in fields, so refreshes, socket
 * pushes and delete requests go straight to them. Checked visitor and history ids live in two
 * companion lists that the pages and this class share. The long-click methods read those lists to
 * drive the toolbar counter and delete icon, and deleteData empties the current page's list into a
 * delete request. Each sheet is shown by posting its state change 100 ms later, and its hidden
 * callback restores the navigation bar, backdrop and status bar.
 */
package by.pribevia.cctv.ui.intercom

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.custom.CustomFragmentStatePagerAdapter
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainFragment
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterActions
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryFragment
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isVisible
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.LocalizedTextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitHistory
import com.sysanex.aipixmobilesdk.socket.custom.IntercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.PushCodeVisitor
import com.sysanex.aipixmobilesdk.socket.custom.VisitHistorySocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.VisitorSocketEvent

class IntercomsFragment : BaseFragment() {

    /**
     * Page instances survive view recreation: onViewCreated creates each one only when its field
     * is null, so the pager and the routing methods below always address these same objects.
     */
    private var fragmentMain: IntercomsMainFragment? = null
    var fragmentVisitors: IntercomsVisitorsFragment? = null
    private var fragmentVisitHistory: IntercomsVisitHistoryFragment? = null
    private var viewPagerAdapter: CustomFragmentStatePagerAdapter? = null
    /**
     * Index of the selected tab, set in onPageSelected: 1 is visitors, 2 is visit history, and 0,
     * the intercom list, has no selection or delete handling here.
     */
    var currentPagerPage = 0

    private var bottomViewActions: BottomSheetBehavior<LinearLayout>? = null
    private var bottomViewDelete: BottomSheetBehavior<LinearLayout>? = null

    /**
     * Both flags become true when a sheet is asked to expand and false only in that sheet's hidden
     * callback.
     */
    var isPopupActionsShow = false
    var isPopupDeleteShow = false
    /**
     * While true, expanding the delete sheet leaves the navigation bar, backdrop and status bar
     * alone; the delete sheet's hidden callback resets it to false.
     */
    private var isDeleteFromActions = false

    /**
     * Intercom the actions sheet was last opened for; it stays set after the sheet hides because
     * rename and work-mode read it, and only a non-null record replaces it.
     */
    private var changedIntercom: VideocontrolIntercom? = null

    private var adapterIntercomActions: IntercomsMainAdapterActions? = null

    /**
     * Set by newInstance before the fragment is shown; handlePush uses it to jump to the visitors
     * tab.
     */
    var pushCodeVisitor: PushCodeVisitor? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_intercom, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(false)
        requireView().findViewById<ImageView>(R.id.iv_back_toolbar)?.visibility = View.INVISIBLE
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.text =
            getStringForLayoutByKey("intercoms")
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.icon_delete,
                null
            )
        )
        // The delete icon starts grey; showHideDeleteCount turns it black while any item is
        // checked.
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.setColorFilter(
            ContextCompat.getColor(mainActivity, R.color._ACAFB8),
            android.graphics.PorterDuff.Mode.SRC_ATOP
        )
        // The toolbar delete icon opens the delete sheet, whose title and count depend on the
        // current tab and selection.
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.setSafeOnClickListener {
            setStateBottomSheetDelete(BottomSheetBehavior.STATE_EXPANDED)
        }

        if (fragmentMain == null) {
            fragmentMain = IntercomsMainFragment()
        }
        if (fragmentVisitors == null) {
            fragmentVisitors = IntercomsVisitorsFragment()
        }
        if (fragmentVisitHistory == null) {
            fragmentVisitHistory = IntercomsVisitHistoryFragment()
        }
        // The pages are added in tab order (0 intercoms, 1 visitors, 2 history), and the
        // currentPagerPage checks and handlePush's index 1 depend on that order.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = CustomFragmentStatePagerAdapter(childFragmentManager).apply {
                addFragment(fragmentMain!!, getStringForLayoutByKey("intercoms"))
                addFragment(fragmentVisitors!!, getStringForLayoutByKey("visitors"))
                addFragment(fragmentVisitHistory!!, getStringForLayoutByKey("visit_history"))
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            override fun onPageScrollStateChanged(p0: Int) {}

            // The selection is cleared while currentPagerPage still holds the tab being left, so
            // leaving visitors clears the visitor checks; only then is the delete icon
            // re-evaluated for the new tab.
            override fun onPageSelected(p0: Int) {
                closeChosenItems()
                currentPagerPage = p0
                showHideDeleteAllButton()
            }
        })
        requireView().findViewById<TabLayout>(R.id.tabsViewPager)
            .setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<TabLayout>(R.id.tabsViewPager).tabGravity = TabLayout.GRAVITY_FILL
        // A limit of 3 covers all three tabs, so every page keeps its view while hidden and can
        // still take pushes and delete calls.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        // The actions adapter is set up first; both behaviours then post a hide so the sheets
        // start closed once laid out.
        initBottomSheetActions()
        handleBottomSheetActions()
        handleBottomSheetDelete()
        requireView().findViewById<ImageView>(R.id.iv_check_close)?.setSafeOnClickListener {
            closeChosenItems()
        }
        // Confirming in the delete sheet closes it first, then deletes for the current tab.
        requireView().findViewById<FrameLayout>(R.id.item_main_delete)?.setSafeOnClickListener {
            setStateBottomSheetDelete(BottomSheetBehavior.STATE_HIDDEN)
            deleteData()
        }
        // Tapping the backdrop hides the delete sheet unless the actions sheet is open, and in
        // both cases also asks the actions sheet to hide.
        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_intercom)
            ?.setSafeOnClickListener {
                if (isPopupActionsShow) {
                    setStateBottomSheetActions(BottomSheetBehavior.STATE_HIDDEN)
                } else {
                    setStateBottomSheetDelete(BottomSheetBehavior.STATE_HIDDEN)
                }
                setStateBottomSheetActions(BottomSheetBehavior.STATE_HIDDEN)
            }
        // Runs last so the pager adapter and visitors page already exist when a pending push
        // switches tabs.
        handlePush()
    }

    /**
     * Does nothing without a pending push; pushCodeVisitor is not cleared here, so each new view
     * of this fragment repeats the switch to tab 1.
     */
    fun handlePush() {
        if (pushCodeVisitor != null) {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            fragmentVisitors?.handlePushCodeVisitors()
        }
    }

    companion object {

        /**
         * A null push leaves no pending visitor push; a non-null push of any type other than
         * PushCodeVisitor makes the cast throw ClassCastException.
         */
        fun newInstance(push: Any?) = IntercomsFragment().apply {
            push?.let {
                pushCodeVisitor = (it as PushCodeVisitor)
            }
        }

        /**
         * Companion lists are shared by every instance and outlive any one view; onStop and the
         * delete and close paths clear them.
         */
        val listCheckedVisitorsIds = arrayListOf<Int>()
        val listCheckedVisitHistoryIds = arrayListOf<Int>()
    }

    fun refreshFragments() {
        fragmentMain?.let {
            it.refreshData()
        }
        fragmentVisitors?.let {
            it.refreshData()
        }
        fragmentVisitHistory?.let {
            it.refreshData()
        }
    }

    /**
     * Tab 0 falls through with no action; on the other tabs, clearing the list before the
     * long-click call makes that call reset the page rows and hide the counter.
     */
    private fun closeChosenItems() {
        when (currentPagerPage) {
            1 -> {
                listCheckedVisitorsIds.clear()
                longClickVisitor()
            }

            2 -> {
                listCheckedVisitHistoryIds.clear()
                longClickVisitHistory()
            }
        }
    }

    /**
     * Actions are told apart by comparing the tapped label with localized strings, so the
     * adapter's labels must come from the same keys; a label that matches neither key does
     * nothing.
     */
    private fun initBottomSheetActions() {
        adapterIntercomActions = IntercomsMainAdapterActions().apply {
            onClick = { name ->
                when (name) {
                    getStringForLayoutByKey("rename_intercom") -> {
                        showDialogRename()
                        setStateBottomSheetActions(BottomSheetBehavior.STATE_HIDDEN)
                    }

                    getStringForLayoutByKey("set_work_mode") -> {
                        changedIntercom?.let {
                            openIntercomSettings(it)
                        }
                        setStateBottomSheetActions(BottomSheetBehavior.STATE_HIDDEN)
                    }
                }
            }
        }

        // The actions list gets a vertical layout manager and the adapter built above.
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_actions)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_actions)?.layoutManager =
            LinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_actions)?.adapter =
            adapterIntercomActions
    }

    /**
     * In the hidden callback the flag is cleared before the activity check, so it is false even
     * when the activity is finishing and the view restore is skipped.
     */
    private fun handleBottomSheetActions() {
        bottomViewActions =
            BottomSheetBehavior.from(requireView().findViewById(R.id.view_bottom_intercom_actions))
        bottomViewActions?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) = Unit
            override fun onStateChanged(view: View, state: Int) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupActionsShow = false
                    if (requireActivity().isDestroyed || requireActivity().isFinishing) return
                    if (requireActivity() is MainActivity) {
                        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                            ?.isGone(false)
                        requireView().findViewById<LinearLayout>(R.id.view_bottom_intercom_actions)?.visibility =
                            View.INVISIBLE
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_intercom)?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                    }
                }
            }
        })
        // The hide is posted so it runs after the sheet view is laid out, leaving the sheet closed
        // at start.
        requireView().findViewById<LinearLayout>(R.id.view_bottom_intercom_actions)?.post {
            bottomViewActions?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * EXPANDED rebuilds the action list from playRecord.is_enabled, or from false when playRecord
     * is null, even if changedIntercom is still set from earlier; HIDDEN only changes the
     * behaviour state; other states are ignored.
     */
    fun setStateBottomSheetActions(state: Int, playRecord: VideocontrolIntercom? = null) {
        playRecord?.let {
            changedIntercom = it
        }

        when (state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                adapterIntercomActions?.updateAdapterList(playRecord?.is_enabled ?: false)
                isPopupActionsShow = true
                // The flag is set before this guard, so with a finishing activity it stays true
                // although the sheet never opens.
                if (requireActivity().isDestroyed || requireActivity().isFinishing) return
                if (requireActivity() is MainActivity) {
                    mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                        ?.isGone(true)
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_intercom_actions)
                        ?.isGone(false)
                    requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_intercom)
                        ?.isGone(false)
                    changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
                    // The sheet and backdrop are made visible now, and the behaviour is moved to
                    // the requested state 100 ms later on the main looper.
                    if (bottomViewActions != null) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            bottomViewActions?.state = state
                        }, 100)
                    }
                }
            }

            BottomSheetBehavior.STATE_HIDDEN -> bottomViewActions?.let {
                it.state = state
            }
        }
    }

    /**
     * The delete sheet's hidden callback restores the same views as the actions sheet and also
     * resets isDeleteFromActions.
     */
    private fun handleBottomSheetDelete() {
        bottomViewDelete =
            BottomSheetBehavior.from(requireView().findViewById(R.id.view_bottom_screenshot_delete))
        bottomViewDelete?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) = Unit
            override fun onStateChanged(view: View, state: Int) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupDeleteShow = false
                    isDeleteFromActions = false
                    if (requireActivity().isDestroyed || requireActivity().isFinishing) return
                    if (requireActivity() is MainActivity) {
                        requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.visibility =
                            View.INVISIBLE
                        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                            ?.isGone(false)
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_intercom)
                            ?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                    }
                }
            }
        })

        requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.post {
            bottomViewDelete?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * For example, on visitors with 10 loaded and 3 checked, the title is delete_chosen_visitors
     * and the message ends in "(3)". With all 10 checked the count equals the list size, so the
     * title falls back to delete_load_visitors and shows "(10)". With none checked it shows the
     * loaded count, or "null" if the page is missing.
     */
    fun setStateBottomSheetDelete(state: Int) {
        when (state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                isPopupDeleteShow = true
                if (requireActivity().isDestroyed || requireActivity().isFinishing) return
                if (requireActivity() is MainActivity) {
                    if (!isDeleteFromActions) {
                        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                            ?.isGone(true)
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_intercom)
                            ?.isGone(false)
                        changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
                    }
                    // Page 1 holds visitors, page 2 the visit history
                    val count = when (currentPagerPage) {
                        1 -> {
                            // Null when the visitors page is missing; null never equals a list
                            // size, so a non-empty selection then picks the chosen-visitors title.
                            val count = fragmentVisitors?.getVisitorsItemsCount()
                            requireView().findViewById<LocalizedTextView>(R.id.item_delete_title)?.let { tv ->
                                tv.text =
                                    if (listCheckedVisitorsIds.isNotEmpty() && count != listCheckedVisitorsIds.size) getStringForLayoutByKey("delete_chosen_visitors")
                                    else getStringForLayoutByKey("delete_load_visitors")
                            }
                            val countMsg =
                                if (listCheckedVisitorsIds.isNotEmpty()) listCheckedVisitorsIds.size else count
                            "${getStringForLayoutByKey("screenshot_delete_mes")} ($countMsg)"
                        }

                        2 -> {
                            val count = fragmentVisitHistory?.getHistoryItemsCount()
                            requireView().findViewById<LocalizedTextView>(R.id.item_delete_title)?.let { tv ->
                                tv.text =
                                    if (listCheckedVisitHistoryIds.isNotEmpty() && count != listCheckedVisitHistoryIds.size) getStringForLayoutByKey("delete_chosen_history")
                                    else getStringForLayoutByKey("delete_load_history")
                            }
                            val countMsg =
                                if (listCheckedVisitHistoryIds.isNotEmpty()) listCheckedVisitHistoryIds.size else count
                            "${getStringForLayoutByKey("screenshot_delete_mes")} ($countMsg)"
                        }

                        else -> ""
                    }
                    // On tab 0 the when yields an empty string, so the message is blanked.
                    requireView().findViewById<LocalizedTextView>(R.id.tv_delete_mes)?.let { tv ->
                        tv.text = count
                    }
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)
                        ?.isGone(false)
                    // Uses the same 100 ms delay as the actions sheet after the sheet view is made
                    // visible.
                    if (bottomViewDelete != null) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            bottomViewDelete?.state = state
                        }, 100)
                    }
                }
            }

            BottomSheetBehavior.STATE_HIDDEN -> bottomViewDelete?.let {
                it.state = state
            }
        }
    }

    /**
     * The dialog is prefilled with the current title, or empty text when no intercom is set; on OK
     * the main page receives the intercom id and the new title, and nothing happens if
     * changedIntercom is null by then.
     */
    private fun showDialogRename() {
        val name: String = changedIntercom?.title ?: ""
        NewBaseInputDialogFragment().apply {
            title = getStringForLayoutByKey("renaming")
            text = name
            onOK = { title ->
                changedIntercom?.let {
                    fragmentMain?.let { f ->
                        f.changeIntercomTitle(it.id, title)
                    }
                }
            }
        }.show(childFragmentManager, "redacting")
    }

    private fun openIntercomSettings(playRecord: VideocontrolIntercom) {
        mainActivity.openIntercomSettingsFragment(playRecord)
    }

    /**
     * Returns silently when the intercom has no camera or the activity is gone; the pair from
     * getChildCamerasForShow is passed as two arguments to showCheckWifiDialog.
     */
    fun openCameraLive(intercom: VideocontrolIntercom) {
        val camera = intercom.camera
        if (camera == null) return
        if (activity == null || requireActivity().isDestroyed || requireActivity().isFinishing) return
        if (activity is MainActivity) {
            val childCameras = mainActivity.getChildCamerasForShow(camera)
            showCheckWifiDialog(
                mainActivity,
                childCameras.first,
                childCameras.second
            )
        }
    }

    /**
     * The archive opens only if the camera's start_at is not after the visit time, both parsed by
     * setCalendarByDateServer. For example, start 10:00 and visit 10:00 passes, while start 10:00
     * and visit 09:59 shows the toast. A null start_at or empty time also gives the toast, but a
     * null time, intercom or camera returns with no message.
     */
    fun openCameraArchive(visitHistory: VideocontrolVisitHistory) {
        val time = visitHistory.created_at
        if (time == null) return
        val intercom = visitHistory.intercom
        if (intercom == null) return
        val camera = intercom.camera
        if (camera == null) return
        var canShowArchive = false
        if (camera.start_at != null && time.isNotEmpty()) {
            if (!setCalendarByDateServer(camera.start_at!!).after(setCalendarByDateServer(time)))
                canShowArchive = true
        }
        if (canShowArchive) {
            if (activity == null || requireActivity().isDestroyed || requireActivity().isFinishing) return
            if (activity is MainActivity) {
                val childCameras = mainActivity.getChildCamerasForShow(camera)
                showCheckWifiDialog(
                    mainActivity,
                    childCameras.first,
                    childCameras.second,
                    VideocontrolEvent(
                        start = time
                    )
                )
            }
        } else showToast(getStringForLayoutByKey("inactive_mark_msg"))
    }

    /**
     * Called after the visitor selection changes; an empty list makes the page reset its rows
     * before the toolbar counter is updated.
     */
    fun longClickVisitor() {
        if (listCheckedVisitorsIds.isEmpty()) {
            fragmentVisitors?.let {
                it.resetRecyclerItems()
            }
        }
        showHideDeleteCount(listCheckedVisitorsIds.size)
    }

    /**
     * Same flow as longClickVisitor, for the history selection.
     */
    fun longClickVisitHistory() {
        if (listCheckedVisitHistoryIds.isEmpty())
            fragmentVisitHistory?.let {
                it.resetRecyclerItems()
            }
        showHideDeleteCount(listCheckedVisitHistoryIds.size)
    }

    /**
     * A size of 0 hides the counter bar, shows the title and greys the delete icon; for example, 3
     * checked shows "3", hides the title and turns the icon black.
     */
    private fun showHideDeleteCount(size: Int) {
        val visible = size != 0
        requireView().findViewById<TextView>(R.id.tv_check_count)?.text = size.toString()
        requireView().findViewById<LinearLayout>(R.id.ll_check)?.isGone(!visible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.isGone(visible)
        showHideDeleteAllButton()
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.setColorFilter(
            ContextCompat.getColor(
                mainActivity,
                if (size == 0) R.color._ACAFB8 else R.color.txt_black
            ),
            android.graphics.PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * The icon is hidden on tab 0. On tabs 1 and 2 it shows when the page reports a non-zero
     * count, and also when that page is null, because of the true default.
     */
    fun showHideDeleteAllButton() {
        val show1 = if (currentPagerPage == 1) fragmentVisitors?.let { it.getVisitorsItemsCount() != 0 } ?: true else false
        val show2 = if (currentPagerPage == 2) fragmentVisitHistory?.let { it.getHistoryItemsCount() != 0 } ?: true else false
        val show = show1 || show2
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.isVisible(show)
    }

    /**
     * With checked ids only those are deleted; with none, every id the page reports is deleted, or
     * nothing when the page or its id list is null. The ids are copied into a new list before the
     * shared list is cleared, and the toolbar is reset before the page gets the request.
     */
    private fun deleteData() {
        when (currentPagerPage) {
            1 -> {
                val ids: ArrayList<Int> = arrayListOf()
                if (listCheckedVisitorsIds.isEmpty()) fragmentVisitors?.let {
                    it.getVisitorsItemsIds()?.let { i -> ids.addAll(i) }
                } else ids.addAll(listCheckedVisitorsIds)
                listCheckedVisitorsIds.clear()
                longClickVisitor()
                fragmentVisitors?.let {
                    it.deleteVisitors(ids)
                }
            }

            2 -> {
                val ids: ArrayList<Int> = arrayListOf()
                if (listCheckedVisitHistoryIds.isEmpty()) fragmentVisitHistory?.let {
                    it.getHistoryItemsIds()?.let { i -> ids.addAll(i) }
                } else ids.addAll(listCheckedVisitHistoryIds)
                listCheckedVisitHistoryIds.clear()
                longClickVisitHistory()
                fragmentVisitHistory?.let {
                    it.deleteVisitHistory(ids)
                }
            }
        }
    }

    /**
     * Lets the visitors page show or hide its add button once the intercoms have loaded.
     */
    fun intercomsLoaded() {
        fragmentVisitors?.let {
            it.showHideAddVisitorButton()
        }
    }

    /**
     * Both dependent pages update their lists after intercoms are removed.
     */
    fun intercomsDeleted() {
        fragmentVisitors?.let {
            it.updateListAfterDeleteIntercoms()
        }
        fragmentVisitHistory?.let {
            it.updateListAfterDeleteIntercoms()
        }
    }

    /**
     * Socket events are routed by type string to the main page; unknown types, null payloads and a
     * missing main page are ignored.
     */
    fun intercomSocketPush(push: IntercomSocketEvent) {
        when (push.type) {
            "intercom.add" ->
                push.intercom?.let {
                    fragmentMain?.let { f ->
                        f.addNewIntercom(it)
                    }
                }

            "intercom.delete" ->
                push.deleted_ids?.let {
                    fragmentMain?.let { f ->
                        f.deleteComplete(it)
                    }
                }

            "intercom.update" ->
                push.intercom?.let {
                    fragmentMain?.let { f ->
                        f.changeIntercomStatusOnline(it)
                    }
                }

            "intercom.rename" ->
                push.intercom?.let {
                    fragmentMain?.let { f ->
                        f.intercomTitleChanged(it)
                    }
                }

            "intercom.store" ->
                push.intercom?.let {
                    fragmentMain?.let { f ->
                        f.activateIntercom(it)
                    }
                }

            else -> Unit
        }
    }

    /**
     * Visitor code events go to the visitors page; other types, null payloads and a missing page
     * are ignored.
     */
    fun visitorSocketPush(push: VisitorSocketEvent) {
        when (push.type) {
            "intercom.code.store" ->
                push.intercom_code?.let {
                    fragmentVisitors?.let { f ->
                        f.addNewVisitor(it)
                    }
                }

            "intercom.code.delete" ->
                push.deleted_ids?.let {
                    fragmentVisitors?.let { f ->
                        f.deleteComplete(it)
                    }
                }

            else -> Unit
        }
    }

    /**
     * Call events go to the history page, with the same handling of unknown types and null values.
     */
    fun visitHistorySocketPush(push: VisitHistorySocketEvent) {
        when (push.type) {
            "intercom.call.store" ->
                push.intercom_call?.let {
                    fragmentVisitHistory?.let { f ->
                        f.addNewVisitHistory(it)
                    }
                }

            "intercom.call.delete" ->
                push.deleted_ids?.let {
                    fragmentVisitHistory?.let { f ->
                        f.deleteComplete(it)
                    }
                }

            else -> Unit
        }
    }

    /**
     * A missing main page yields a null count, which is reported as true; otherwise the result is
     * true only for a non-zero active count.
     */
    fun hasActiveIntercoms(): Boolean {
        val count = fragmentMain?.getIntercomActiveItemsCount()
        return if (count == null) true else count != 0
    }

    fun getFirstActiveIntercom(): VideocontrolIntercom? {
        return fragmentMain?.getFirstActiveIntercom()
    }

    /**
     * Forwards to the two-argument showToast with the fragment's context; the toast is skipped
     * when the fragment has no context.
     */
    private fun showToast(text: String) {
        context?.let {
            showToast(text, it)
        }
    }

    /**
     * On stop both shared selections are cleared and both pages and the toolbar are reset, so
     * checks do not carry over after the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        listCheckedVisitorsIds.clear()
        listCheckedVisitHistoryIds.clear()
        longClickVisitor()
        longClickVisitHistory()
    }
}
