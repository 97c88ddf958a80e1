package by.pribevia.cctv.ui.main

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ScreenshotDetailData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupFragment
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.cameras.types.FavoriteCamerasFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsFragment
import by.pribevia.cctv.ui.events.filters.pages.FiltersPageChooserFragment
import by.pribevia.cctv.ui.extra.ExtraFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomFragment
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment
import by.pribevia.cctv.ui.intercom.add_visitor.VisitorCodeFragment
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment
import by.pribevia.cctv.ui.password.PasswordFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.report.ReportFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotDetailFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.session.SessionFragment
import by.pribevia.cctv.ui.settings.CommonSettingFragment
import by.pribevia.cctv.ui.settings.WiFiSettingsFragment
import by.pribevia.cctv.ui.settings.language.LanguageSettingsFragment
import by.pribevia.cctv.ui.support.SupportFragment
import by.pribevia.cctv.ui.utils.LocalizedEditText
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.socket.custom.IntercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEvent
import com.sysanex.aipixmobilesdk.socket.custom.VisitHistorySocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.VisitorSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.updatedMainEvents

class MainActivity : BaseActivity(), View.OnClickListener,
                     MainContract.View,
                     ShowCameraControllerCallback {

    private var camera: VideocontrolCamera? = null

    private var isAnimationShow: Boolean = false
    private var needClearTopFlag = false

    private var listAllEventsCustom = ArrayList<VideocontrolEvent>()
    private var chosenCamerasMarks: String? = null

    private var eventsFragment: EventsFragment? = null
    private var intercomsFragment: IntercomsFragment? = null
    private var hasIntercomPushes = false
    private var hasVisitorsPushes = false
    private var hasVisitHistoryPushes = false
    private var searchFragment: SearchFragment? = null

    // Passes the push to the open intercoms screen; otherwise remembers it and refreshes cameras and widgets
    private fun handleIntercomSocketEvent(activity: MainActivity, message: IntercomSocketEvent) {
        val currentFragment = activity.fragmentManager.findFragmentById(activity.containerID)
        if (currentFragment is IntercomsFragment) currentFragment.intercomSocketPush(
            message)
        else {
            // The flag stays set even when AddVisitorFragment also receives the push.
            activity.hasIntercomPushes = true
            if (currentFragment is AddVisitorFragment) currentFragment.intercomSocketPush(
                message)

            updatedMainEvents.postValue(UpdateEvent("cameras_updated"))

            // Widgets get the changed ids: one id for add or update, the deleted ids for delete,
            // and an empty list for any other type or a missing intercom.
            val ids = when (message.type) {
                "intercom.rename",
                "intercom.update",
                "intercom.add",
                "intercom.store" -> {
                    if (message.intercom != null) arrayListOf(message.intercom!!.id)
                    else arrayListOf()
                }
                "intercom.delete" -> {
                    message.deleted_ids ?: arrayListOf()
                }
                else -> {
                    arrayListOf()
                }
            }
            ViewUtils.updateChosenIntercomsWidgets(activity.applicationContext, ids)
        }
    }

    /**
     * Forwards a visitor push to the open intercoms screen; otherwise only sets a flag.
     */
    private fun handleVisitorSocketEvent(activity: MainActivity, message: VisitorSocketEvent) {
        val currentFragment = activity.fragmentManager.findFragmentById(activity.containerID)
        if (currentFragment is IntercomsFragment) currentFragment.visitorSocketPush(
            message)
        else
            activity.hasVisitorsPushes = true
    }

    /**
     * Same rule as visitor pushes: forward if the intercoms screen is shown, else set a flag.
     */
    private fun handleVisitHistorySocketEvent(activity: MainActivity, message: VisitHistorySocketEvent) {
        val currentFragment = activity.fragmentManager.findFragmentById(activity.containerID)
        if (currentFragment is IntercomsFragment) currentFragment.visitHistorySocketPush(
            message)
        else
            activity.hasVisitHistoryPushes = true
    }

    /**
     * True only for a mark that passes the camera filter and whose id is not yet in
     * listAllEventsCustom, so a repeated push never adds a duplicate.
     */
    private fun isCreateMarkFromPushGetsIntoAllMarksList(eventMark: VideocontrolEvent): Boolean {
        val isCameraCheckedForMarks = isMarkFromPushGetsIntoFilter(
            eventMark)
        val isMarkInAllEventsList = this.listAllEventsCustom.any { it.id == eventMark.id }
        return isCameraCheckedForMarks && !isMarkInAllEventsList
    }

    /**
     * Returns true when no camera filter is set, so an empty or unreadable filter lets every mark
     * through. Any exception, including a null filter string that Gson turns into null, leaves rs
     * true.
     */
    fun isMarkFromPushGetsIntoFilter(eventMark: VideocontrolEvent): Boolean {
        var rs = true
        try {
            val strCheckedCamerasSet =
                chosenCamerasMarks
            val setChosenCameras = Gson().fromJson(
                strCheckedCamerasSet,
                Set::class.java) as MutableSet<VideocontrolCamera>
            if (setChosenCameras.isNotEmpty()) {
                val arrayCamerasChosenForShowIds = ArrayList<Int>()
                val arrayIds =
                    ArrayList<Int>()
                // Elements are read back as text and parsed as integer ids; an element that is not
                // an integer text throws, and the mark is then treated as passing.
                for (camera in setChosenCameras) {
                    arrayIds.add(
                        Integer.parseInt(
                            camera.toString()))
                }
                arrayCamerasChosenForShowIds.addAll(arrayIds)
                rs = arrayCamerasChosenForShowIds.contains(eventMark.camera_id)
            }
        }
        catch (ignore: Exception) {
        }
        return rs
    }

    /**
     * @param checkedArray - marks list the new mark is placed into
     * @return index before which [eventMark] goes under the chosen sort order, or the list size
     */
    fun getInsertedIndexForCreateEventCustomPush(
        eventMark: VideocontrolEvent,
        checkedArray: ArrayList<VideocontrolEvent>
    ): Int {
        for (index in 0 until checkedArray.size) {
            val mark = checkedArray[index]
            // "from" and "created_at" put the new mark before the first older one, giving newest
            // first. "title" is ascending and case-insensitive, and the mark goes after equal
            // titles; "camera_name" goes before equal names. Titles ["a", "c"] with new "b" give
            // index 1. An unknown sort key gives 0, and an empty list gives 0.
            val isPositioned = when (prefs.chosenSortMarks) {
                "from" -> eventMark.from?.let { mark.from?.let { it2 ->
                    setCalendarByDateServer(
                       it).after(setCalendarByDateServer(it2))
                } }
                "title" -> eventMark.title?.let { mark.title?.let { it2 -> it.compareTo(it2, true) < 0 } }
                "created_at" -> {
                    eventMark.created_at?.let {
                        mark.created_at?.let { it2 ->
                            setCalendarByDateServer(
                                it).after(setCalendarByDateServer(it2))
                        } }
                }
                "camera_name" -> eventMark.camera?.name?.let { mark.camera?.name?.let { it2 ->
                    it.compareTo(it2, true) <= 0 } }
                else -> true
            }
            // a missing value to compare puts the mark at this position
            if (isPositioned ?: true) {
                return index
            }
        }

        return checkedArray.size
    }

    override fun createFragment(screenKey: String?, data: Any?): Fragment {
        return when (screenKey) {
            null -> Fragment()

            "SCREEN_CAMERA" -> {

                // The list/grid toggle shows only on the cameras screen; search hides it.
                findViewById<ImageView>(R.id.bt_camera_style_view).isGone(false)

                // The cached cameras screen is reused unless needClearTopFlag asks for a fresh
                // one. The flag is cleared here, so it applies to one navigation only.
                if (camerasFragment == null || needClearTopFlag) {
                    needClearTopFlag = false
                    camerasFragment = CamerasFragment()
                }
                return camerasFragment!!
            }

            "SCREEN_SUPPORT" -> SupportFragment()
            "SCREEN_INTERCOM" -> {
                // Created once and then reused, so data only takes effect the first time.
                if (intercomsFragment == null) {
                    intercomsFragment = IntercomsFragment.newInstance(data)
                }
                return intercomsFragment!!
            }
            "SCREEN_INTERCOM_SETTINGS" -> IntercomsSettingsFragment.newInstance(
                data)
            "SCREEN_INTERCOM_ADD_INTERCOM" -> AddIntercomFragment()

            "SCREEN_WIDGET_SETTINGS" -> WidgetSettingsFragment.newInstance(data)
            "SCREEN_WIDGET_CAMERA" -> FavoriteCamerasFragment.newInstance(data)

            "SCREEN_EVENTS" -> {
                // A fresh events screen is built every time. Without data the bottom sheet is
                // closed; with data the screen is held in portrait.
                if (data == null) {
                    this.showHideBottomSheet(false, null, true)
                    eventsFragment = EventsFragment.newInstance(null)
                }
                else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    eventsFragment = EventsFragment.newInstance(data)
                }
                return eventsFragment!!
            }

            "SCREEN_FILTER_ANALYTICS" -> FiltersAnalyticsFragment.newInstance(
                data)
            "SCREEN_FILTER_ANALYTICS_PAGE" -> FiltersPageChooserFragment.newInstance(
                data)
            "SCREEN_LANGUAGE_SETTINGS" -> LanguageSettingsFragment()
            "SCREEN_SETTINGS" -> CommonSettingFragment()
            "SCREEN_WIFI_SETTINGS" -> WiFiSettingsFragment()
            "SCREEN_SESSION" -> {
                SessionFragment.newInstance(null)
            }

            "SCREEN_BUG_REPORT" -> ReportFragment.newInstance(data)

            "SCREEN_EXTRA" -> {
                this.showHideBottomSheet(false, null, true)
                ExtraFragment()
            }

            "SCREEN_PLAYER" -> {
                // The player and screenshot detail screens follow the sensor. Other screens keep
                // whatever orientation was last set.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                PlayerFragment.newInstance(data)
            }

            "SCREEN_CHOOSE_CAMERA" -> {
                chooseCameraFragment = ChooseCameraFragment.newInstance(data)
                return chooseCameraFragment!!
            }

            "SCREEN_CHOOSE_GROUP" -> {
                ChooseGroupFragment.newInstance(data)
            }

            "SCREEN_CHANGE_PASSWORD" -> PasswordFragment()

            "SCREEN_SEARCH" -> {
                findViewById<ImageView>(R.id.bt_camera_style_view).isGone(
                    true)
                searchFragment = SearchFragment()
                return searchFragment!!
            }

            "SCREEN_SCREENSHOT" -> ScreenshotFragment()

            "SCREEN_SCREENSHOT_DETAIL" -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                // The detail screen takes the whole window, so navigation and the error view are
                // hidden.
                findViewById<BottomNavigationView>(R.id.navigation)?.isGone(
                    true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(
                    true)
                ScreenshotDetailFragment.newInstance(
                    data
                )
            }

            "SCREEN_INTERCOM_VISITOR_CODE" -> VisitorCodeFragment.newInstance(
                data)

            "SCREEN_INTERCOM_ADD_VISITOR" -> AddVisitorFragment.newInstance(
                data)

            else -> Fragment()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                val edt = findViewById<LocalizedEditText>(R.id.edt_searching)
                // With text in the search field, back only clears the text. On the cameras screen
                // an empty field makes back do nothing.
                if (edt.text.toString().isNotEmpty()) {
                    edt.text?.clear()
                    return
                } else if (fragmentManager.findFragmentById(containerID) !is CamerasFragment) {
                    this.onBackPressed()
                    hideKeyboard()
                }
                return
            }

            R.id.backgroundHideWindowCamera -> {
                // Taps during a sheet animation are ignored. Otherwise each visible sheet is
                // closed.
                if (isAnimationShow) return
                if (findViewById<FrameLayout>(R.id.view_bottom_actions).visibility == View.VISIBLE) {
                    this.showHideBottomSheet(false)
                }
                if (findViewById<FrameLayout>(R.id.view_bottom_actions_group)
                        .visibility == View.VISIBLE
                ) {
                    this.showHideBottomSheetGroup(false)
                }
                if (findViewById<LinearLayout>(R.id.view_bottom_actions_marks)
                        .visibility == View.VISIBLE
                ) {
                    this.showHideBottomSheetMarks(false)
                }
                return
            }

            R.id.bt_camera_style_view -> {
                // The preference is flipped first so the icon and all three camera tabs read the
                // new value.
                prefs.needTiles = !prefs.needTiles

                findViewById<ImageView>(R.id.bt_camera_style_view)?.setImageResource(
                    if (prefs.needTiles) R.drawable.ic_list_camera
                    else R.drawable.ic_grid_camera
                )

                camerasFragment?.fragmentFavorite?.changeToListOrGrid()
                camerasFragment?.fragmentAll?.changeToListOrGrid()
                camerasFragment?.fragmentGroup?.changeToListOrGrid()

                return
            }

            else -> return
        }
    }

    fun openScreenshotFragment() {
        router.navigateTo("SCREEN_SCREENSHOT")
    }

    fun openScreenshotDetailsFragment(model: ScreenshotDetailData) {
        router.navigateTo("SCREEN_SCREENSHOT_DETAIL", model)
    }

    fun openSettingsFragment() {
        router.navigateTo("SCREEN_SETTINGS")
    }

    fun openWiFiSettingsFragment() {
        router.navigateTo("SCREEN_WIFI_SETTINGS")
    }

    fun openLanguageSettingsFragment() {
        router.navigateTo("SCREEN_LANGUAGE_SETTINGS")
    }
}
