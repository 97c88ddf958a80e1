package by.pribevia.cctv.ui.main

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CameraGroupWrapper
import by.pribevia.cctv.data.CameraIssueWrapper
import by.pribevia.cctv.getLocalData
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.extra.ExtraFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomFragment
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment
import by.pribevia.cctv.ui.intercom.add_visitor.VisitorCodeFragment
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import javax.inject.Inject
import logcat.logcat

open class MainActivity : BaseActivity(), View.OnClickListener, MainContract.View, ShowCameraControllerCallback {

    @Inject
    lateinit var presenter: MainContract.Presenter

    private var adapterMarksAction: ActionMarksAdapter? = null

    private var camera: VideocontrolCamera? = null

    private var eventParent: VideocontrolEvent? = null
    private var hasPermissionMarks = false
    private var hasPermissionAnalyticCases = false
    private var hasPermissionSystem = false

    /**
     * Reads the user's permission list and updates whichever screen or bottom sheet is open to
     * match it. Any exception is printed and dropped, so an update that fails partway stays
     * half-applied.
     */
    private fun updateOpenedBottomSheet(permissions: List<String>) {
        try {
            val canAttachInGroup = permissions.contains("groups-cameras-attach")
            val canDetachFromGroup = permissions.contains("groups-cameras-detach")
            val canRenameGroup = permissions.contains("groups-rename")
            val canDestroyGroup = permissions.contains("groups-destroy")

            permissions.contains("marks-store")
            val canEditMarkName = permissions.contains("marks-update")
            val canDeleteMark = permissions.contains("marks-destroy")

            // These fields are set before the tab check below runs, so they already hold the new
            // permissions when it does.
            hasPermissionSystem = permissions.contains("camera-events-index")
            hasPermissionMarks = permissions.contains("marks-index")
            hasPermissionAnalyticCases = permissions.contains("analytic-cases-index")

            checkEventsPermissionToVisibleTab()

            val hasIntercomPermission = hasIntercomPermissionToVisibleTab()

            val currentFragment = supportFragmentManager.findFragmentById(getContainerID())
            when (currentFragment) {
                is PlayerFragment -> {
                    currentFragment.updateUserPermissions()
                }
                is CamerasFragment -> {
                    when {
                        // Only one sheet is refreshed. If the camera sheet is visible, the group
                        // sheet is not checked.
                        this.findViewById<FrameLayout>(R.id.view_bottom_actions).visibility == View.VISIBLE -> {
                            getAdapterActions()?.updateActions(canAttachInGroup, canDetachFromGroup)
                        }
                        this.findViewById<FrameLayout>(R.id.view_bottom_actions_group).visibility == View.VISIBLE -> {
                            // With none of rename, attach or destroy allowed, the group sheet is
                            // hidden rather than shown with no actions.
                            if (!canRenameGroup && !canAttachInGroup && !canDestroyGroup) {
                                showHideBottomSheetGroup(false)
                            } else {
                                getAdapterActionsGroup()?.updateActions(canRenameGroup, canAttachInGroup, canDestroyGroup)
                            }
                        }
                    }

                }
                is EventsFragment -> {
                    currentFragment.setFragments()
                    // An open marks sheet is closed once the marks permission is gone. Otherwise
                    // its actions are refreshed for the current event.
                    if (this.findViewById<LinearLayout>(R.id.view_bottom_actions_marks).visibility == View.VISIBLE
                        && !hasPermissionMarks
                    ) {
                        showHideBottomSheetMarks(false)
                    } else if (this.findViewById<LinearLayout>(R.id.view_bottom_actions_marks).visibility == View.VISIBLE) {
                        // The mark name can be edited unless the event starts before the camera's start date
                        val enabled = (eventParent?.getCamera() != null
                                && eventParent?.getFrom() != null
                                && eventParent!!.getCamera()!!.startAtLocal.setCalendarByDateServer()
                            .after(eventParent!!.fromLocal.setCalendarByDateServer()))
                                || eventParent?.getCamera() == null
                                || eventParent?.getFrom() == null

                        logcat { "**MARk = ${eventParent?.type}" }

                        adapterMarksAction?.updateMarkName(
                            enabled,
                            eventParent?.getCan_delete() ?: false,
                            canEditMarkName,
                            canDeleteMark,
                            eventParent?.type == "mark"
                        )
                    }
                }
                is ExtraFragment -> {
                    currentFragment.updateUserPermissions(hasIntercomPermission)
                }
                is WidgetSettingsFragment -> {
                    currentFragment.showNoPermissionScreen(hasIntercomPermission)
                }
                else -> {
                    // On any intercom screen without intercom permission, the bottom navigation
                    // switches to the extra tab, which replaces that screen.
                    if (!hasIntercomPermission && (
                                currentFragment is IntercomsFragment
                                        || currentFragment is IntercomsSettingsFragment
                                        || currentFragment is AddIntercomFragment
                                        || currentFragment is AddVisitorFragment
                                        || currentFragment is VisitorCodeFragment
                                )
                    ) {
                        findViewById<BottomNavigationView>(R.id.navigation)
                            ?.selectedItemId = R.id.nav_extra
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initPopupOfActionsCamera() {
        setAdapterActions(ActionsCameraAdapter(this))
        getAdapterActions()?.setOnClick { onClickActionCameraItem(it) }
        this.findViewById<RecyclerView>(R.id.rv_camera_actions).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rv_camera_actions).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_camera_actions).adapter = getAdapterActions()
    }

    private fun initPopupOfActionsGroup() {
        setAdapterActionsGroup(ActionsGroupAdapter(this))
        getAdapterActionsGroup()?.setOnClick { onClickActionGroupItem(it) }
        this.findViewById<RecyclerView>(R.id.rv_group_actions).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rv_group_actions).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_group_actions).adapter = getAdapterActionsGroup()
    }

    private fun initMarksActionAdapter() {
        adapterMarksAction = ActionMarksAdapter(this)
        adapterMarksAction?.setOnClick { onClickActionMarkItem(it) }
        // Safe calls here mean that if the layout has no marks list, the adapter is still created
        // but never attached.
        this.findViewById<RecyclerView>(R.id.rv_marks_actions)?.setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rv_marks_actions)?.layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_marks_actions)?.adapter = adapterMarksAction
    }

    /**
     * The position decides the action: 0 renames, 1 toggles the favorite and 3 opens the report.
     * Position 2 depends on the size of the action list. The sheet is closed before any of these
     * run.
     */
    private fun onClickActionCameraItem(position: Int) {
        showHideBottomSheet(false, null, true)
        // Does nothing when there is no camera. Otherwise it opens the bug report screen and hides
        // the search bar and the bottom navigation.
        val findReport = {
            getCamera()?.let {
                CameraIssueWrapper(
                    getLocalData().getCameraIssues(),
                    it.getId().toString()
                ).also { wrapper -> router.navigateTo("SCREEN_BUG_REPORT", wrapper) }
                findViewById<View>(R.id.id_view_search)?.isGone(true)
                findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
            }
        }

        // Any exception, including one thrown by a `!!` on a null camera or group, is caught and
        // ignored.
        try {
            when (position) {
                0 -> showDialogRename()
                1 -> {
                    // A null favorite flag counts as false, so the camera is added to favorites.
                    if (camera?.is_favorite() ?: false) {
                        presenter.deleteFavorite(camera!!.getId().toString(), this@MainActivity)
                    } else {
                        presenter.createFavorite(camera!!.getId().toString(), this@MainActivity)
                    }
                }
                2 -> {
                    // With four actions, position 2 is the group action. With any other count,
                    // position 2 opens the report.
                    if (this.getAdapterActions()!!.list.size == 4) {
                        // Outside the group tab the camera is added to a chosen group. Inside it,
                        // the camera is removed from the clicked group.
                        if (!this.getAdapterActions()!!.isGroupFragment()) {
                            findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
                            findViewById<View>(R.id.id_view_search)?.isGone(true)
                            val groupList = getCamerasGroups().value!!
                            val wrapper = CameraGroupWrapper(groupList, this.camera!!.getId().toString())
                            // The list state is saved before leaving, so the list can be restored
                            // on return.
                            saveCamerasRecyclerState()
                            router.navigateTo("SCREEN_CHOOSE_GROUP", wrapper)
                        } else {
                            val currentFragment = supportFragmentManager.findFragmentById(getContainerID())
                            if (currentFragment is CamerasFragment) {
                                // Remove the selected camera from the clicked group
                                val fragmentGroup = currentFragment.fragmentGroup!!
                                // With no recorded click, the first group is used.
                                val clickedPosition = fragmentGroup.parentAdapter!!.currentClickedPosition ?: 0
                                val group = fragmentGroup.parentAdapter!!.currentList()[clickedPosition] as VideocontrolChildCamera
                                // The group is sent back with all of its cameras except the
                                // selected one. For example, cameras 5, 7 and 9 with camera 7
                                // selected send 5 and 9.
                                val cameraIds = group.cameras!!
                                    .map { it.getId() }
                                    .filter { it != this.camera!!.getId() }
                                // Keeps the clicked group position, so the same group is still
                                // selected after the update.
                                saveCamerasRecyclerState(needUpdateClickedPosition = true)
                                presenter.putGroup(group.getId().toString(), group.name, cameraIds, this@MainActivity)
                            }
                        }
                    } else {
                        findReport()
                    }
                }
                3 -> {
                    saveCamerasRecyclerState()
                    findReport()
                }
                else -> {

                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Does nothing unless the cameras screen is current. The adapter's flags pick the favorites,
     * group or all tab. needSavePosition only affects the group tab.
     */
    private fun saveCamerasRecyclerState(
        needUpdateClickedPosition: Boolean = false,
        needSavePosition: Boolean = true
    ) {
        val currentFragment = supportFragmentManager.findFragmentById(getContainerID())

        if (currentFragment is CamerasFragment) {
            if (getAdapterActions()?.isFavoriteFragment() == true) {
                camerasFragment?.fragmentFavorite?.saveRecyclerState()
            } else if (getAdapterActions()?.isGroupFragment() == true) {
                camerasFragment?.fragmentGroup?.saveParentState(needSavePosition)
                if (needUpdateClickedPosition) {
                    currentFragment.fragmentGroup?.parentAdapter?.setClickedPosition(clickedParentPosition)
                }
            } else {
                camerasFragment?.fragmentAll?.saveParentState()
            }
        }
    }

    private fun resetSavedState() {
        setSavedRecyclerState(null)
        setNeedRestoreGroup(false)
        setClickedParentPosition(null)
        setClickedGroupId(null)
    }

}
