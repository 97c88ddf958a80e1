package by.pribevia.cctv.ui.main

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CameraWithChildCamerasData
import by.pribevia.cctv.data.CamerasAndGroupWrapper
import by.pribevia.cctv.data.PlayerData
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.utils.LocalizedEditText
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.userStorage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor
import com.sysanex.aipixmobilesdk.models.VisitorAddData

// This file shows part of the MainActivity class: navigation routing, bottom menu setup,
// menu titles and permission-based tab visibility.
// Used here, declared in other parts:
//   val containerID: Int
//   private fun updateOpenedBottomSheet(list: ArrayList<String>)
open class MainActivity : BaseActivity(), View.OnClickListener, MainContract.View,
    ShowCameraControllerCallback {

    private var isFromMarksTab = false
    private var isFromIntercom = false
    private var needClearTopFlag = false

    private var modelDataEvents: CameraWithChildCamerasData? = null

    private var hasPermissionsEvents = false
    private var hasPermissionSystem = false
    private var hasPermissionMarks = false
    private var hasPermissionAnalyticCases = false

    fun openSessionFragment() {
        router.navigateTo("SCREEN_SESSION")
    }

    fun openChooseCamerasFragment(wrapper: CamerasAndGroupWrapper) {
        router.navigateTo("SCREEN_CHOOSE_CAMERA", wrapper)
    }

    fun openMarksFragment(position: Int? = null, listChild: ArrayList<VideocontrolCamera>? = null) {
        if (position != null && listChild != null) {
            // Must be stored before the tab is selected. Selecting nav_events runs the listener,
            // which opens SCREEN_EVENTS with modelDataEvents whenever it is non-null.
            modelDataEvents = CameraWithChildCamerasData(position, listChild)
            // Setting selectedItemId runs the navigation listener, so the listener does the
            // navigation on this path instead of the router being called here.
            findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_events
        } else router.navigateTo("SCREEN_EVENTS")

    }

    fun openPasswordFragment() {
        router.navigateTo("SCREEN_CHANGE_PASSWORD")
    }

    fun openIntercomFragment(data: Any? = null) {
        if (data != null) {
            router.navigateTo("SCREEN_INTERCOM", data)
            findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_intercom
        } else router.navigateTo("SCREEN_INTERCOM")
    }

    fun backToIntercomFragment() {
        router.backTo("SCREEN_INTERCOM")
    }

    fun openAddVisitorFragment(visitorAddData: VisitorAddData) {
        router.navigateTo("SCREEN_INTERCOM_ADD_VISITOR", visitorAddData)
    }

    fun openIntercomSettingsFragment(intercom: VideocontrolIntercom) {
        router.navigateTo("SCREEN_INTERCOM_SETTINGS", intercom)
    }

    fun openIntercomVisitorAddedFragment(data: VideocontrolVisitor) {
        router.navigateTo("SCREEN_INTERCOM_VISITOR_CODE", data)
    }

    fun openWidgetCameraFragment(data: Pair<VideocontrolCamera, Boolean>) {
        router.navigateTo("SCREEN_WIDGET_CAMERA", data)
    }

    fun openWidgetSettingsFragment(data: Pair<ArrayList<VideocontrolIntercom>, Boolean>) {
        router.navigateTo("SCREEN_WIDGET_SETTINGS", data)
    }

    fun openSupportFragment() {
        router.navigateTo("SCREEN_SUPPORT")
    }

    fun openFilterAnalyticsFragment(type: String) {
        router.navigateTo("SCREEN_FILTER_ANALYTICS", type)
    }

    fun openFilterAnalyticsPageFragment(data: String) {
        router.navigateTo("SCREEN_FILTER_ANALYTICS_PAGE", data)
    }

    fun openPlayerFragment(
        list: ArrayList<VideocontrolCamera>,
        position: Int,
        mark: VideocontrolEvent? = null,
        needClearTopFlag: Boolean = false
    ) {
        if (!needClearTopFlag) {
            // Origin flags are only captured on a normal open. With needClearTopFlag set, the
            // values from the previous open are kept, so returning from the player still follows
            // the original origin.
            isFromMarksTab = findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId == R.id.nav_events
            isFromIntercom = supportFragmentManager.findFragmentById(containerID) is IntercomsFragment
        }
        // Stored on every call, including false, so a flag from an earlier clear-top open does not
        // leak into this one.
        this.needClearTopFlag = needClearTopFlag
        router.navigateTo("SCREEN_PLAYER", PlayerData(list, position, mark))
    }

    private fun setupNavigationMenu() {
        findViewById<BottomNavigationView>(R.id.navigation)?.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_cameras -> {
                    // Runs 50 ms later so the fragment swap has reached the container before it is
                    // inspected. The destroyed/finishing check is there because the activity may
                    // have closed within the delay.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!(isDestroyed || isFinishing)) {
                            if (findViewById<LocalizedEditText>(R.id.edt_searching)?.text.toString().isNotEmpty()) {
                                findViewById<LocalizedEditText>(R.id.edt_searching)?.text?.clear()
                            }
                            (supportFragmentManager.findFragmentById(containerID) as? CamerasFragment)?.also {
                                findViewById<ImageView>(R.id.bt_camera_style_view)?.isGone(false)
                                if (!isWidgetScreen) {
                                    findViewById<View>(R.id.id_view_search)?.isGone(false)
                                    findViewById<BottomNavigationView>(R.id.navigation)?.isGone(false)
                                }
                            }
                        }
                    }, 50)
                    // Reselecting the cameras tab while a camera fragment exists pops back to it,
                    // so a second copy is not stacked.
                    when {
                        (item.isChecked && camerasFragment != null) -> {
                            router.backTo("SCREEN_CAMERA")
                        }
                        else -> {
                            router.navigateTo("SCREEN_CAMERA")
                        }
                    }
                }

                R.id.nav_events -> {
                    findViewById<View>(R.id.id_view_search).isGone(true)
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!(isDestroyed || isFinishing)) {
                            (supportFragmentManager.findFragmentById(containerID) as? EventsFragment)?.also {
                                // Only the plain events screen restores the bottom bar. An events
                                // screen opened with camera data, or a widget screen, keeps it
                                // hidden.
                                if (it.modelData == null && !isWidgetScreen) {
                                    findViewById<BottomNavigationView>(R.id.navigation)?.isGone(false)
                                }
                            }
                        }
                    }, 50)

                    // Pending camera data takes priority over the reselect check, so a request
                    // from openMarksFragment is opened even if the events tab is already checked.
                    when {
                        modelDataEvents != null -> {
                            router.navigateTo("SCREEN_EVENTS", modelDataEvents)
                        }
                        !item.isChecked -> {
                            router.navigateTo("SCREEN_EVENTS")
                        }
                        else -> {
                            router.backTo("SCREEN_EVENTS")
                        }
                    }
                    // Runs a second pass 200 ms later to hide the search bar after slower
                    // transitions. It is skipped if the camera screen ended up in the container,
                    // because that screen shows the bar.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!(isDestroyed || isFinishing) && supportFragmentManager.findFragmentById(
                                containerID
                            ) !is CamerasFragment
                        ) {
                            findViewById<View>(R.id.id_view_search)?.isGone(true)
                        }
                    }, 200)
                }
                R.id.nav_intercom -> {
                    findViewById<View>(R.id.id_view_search).isGone(true)
                    when {
                        !item.isChecked -> {
                            openIntercomFragment()
                        }
                        else -> {
                            router.backTo("SCREEN_INTERCOM")
                        }
                    }
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!(isDestroyed || isFinishing) && supportFragmentManager.findFragmentById(
                                containerID
                            ) !is CamerasFragment
                        ) {
                            findViewById<View>(R.id.id_view_search)?.isGone(true)
                        }
                    }, 200)
                }
                R.id.nav_extra -> {
                    findViewById<View>(R.id.id_view_search).isGone(true)
                    when {
                        !item.isChecked -> {
                            router.navigateTo("SCREEN_EXTRA")
                        }
                        else -> {
                            router.backTo("SCREEN_EXTRA")
                        }
                    }
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!(isDestroyed || isFinishing) && supportFragmentManager.findFragmentById(
                                containerID
                            ) !is CamerasFragment
                        ) {
                            findViewById<View>(R.id.id_view_search)?.isGone(true)
                        }
                    }, 200)
                }
            }
            // Returning true marks the tapped item as selected. Returning false would leave the
            // highlight on the previous tab.
            true
        }
        // Selecting the cameras item runs the listener above, which opens the camera screen at
        // startup. The listener must already be set for this to happen.
        findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_cameras

        applyLanguageForMenu()
    }

    private fun applyLanguageForMenu() {
        // Leaves early when the layout has no navigation view. After this, the lookups below
        // assume a non-null view.
        findViewById<BottomNavigationView>(R.id.navigation) ?: return

        for (index in 0 until findViewById<BottomNavigationView>(R.id.navigation).menu.size()) {
            val menuItem = findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(index)

            when (menuItem.itemId) {
                R.id.nav_cameras -> {
                    menuItem.title = getStringForLayoutByKey(key = "cameras")
                }
                R.id.nav_events -> {
                    menuItem.title = getStringForLayoutByKey(key = "events")
                }
                R.id.nav_extra -> {
                    menuItem.title = getStringForLayoutByKey(key = "extra")
                }
                R.id.nav_intercom -> {
                    menuItem.title = getStringForLayoutByKey(key = "intercoms")
                }
            }
        }
    }

    override fun updatePermissions() {
        val list: ArrayList<String> = ArrayList()

        // With no user data or no permission list, an empty list is published, and every
        // permission-gated tab treats it as "not allowed".
        userStorage.userData?.run {
            this.permissions?.let { permissions ->
                list.addAll(ArrayList(permissions.map { it.name }))
            }
        }

        // Publishes the names before refreshing the bottom sheet, so anything reading
        // permissionsList.value sees the new set.
        permissionsList.onNext(list)

        updateOpenedBottomSheet(list)
    }

    private fun hasIntercomPermissionToVisibleTab(): Boolean {
        // A list that was never published counts as lacking the permission, which hides the
        // intercom tab.
        val permissions = permissionsList.value?.contains("intercom-index") ?: false

        findViewById<BottomNavigationView>(R.id.navigation)
            .menu
            .findItem(R.id.nav_intercom)
            .isVisible = permissions

        return permissions
    }

    private fun checkEventsPermissionToVisibleTab() {
        // The events tab stays visible if any one of the three permission flags is set. It is
        // hidden only when all three are false.
        hasPermissionsEvents =
            hasPermissionSystem || hasPermissionMarks || hasPermissionAnalyticCases

        findViewById<BottomNavigationView>(R.id.navigation)
            .menu
            .findItem(R.id.nav_events)
            .isVisible = hasPermissionsEvents
    }

}
