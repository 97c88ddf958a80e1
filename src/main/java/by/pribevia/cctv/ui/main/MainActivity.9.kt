package by.pribevia.cctv.ui.main

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CamerasAndGroupWrapper
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.dialogs.RateAppDialogFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.utils.LocalizedEditText
import by.pribevia.cctv.ui.utils.SESSION_COUNTER
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.collapseVertical
import by.pribevia.cctv.ui.utils.expandVertical
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.openAppCctvGooglePlay
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.showEmail
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import java.util.Calendar

class MainActivity : BaseActivity(), View.OnClickListener, MainContract.View,
    ShowCameraControllerCallback {

    /**
     * Handling and getting a response to the action on item click bottom sheet (BS)
     */
    private fun onClickActionGroupItem(name: String) {
        showHideBottomSheetGroup(false, null, true)
        // Any exception from the chosen action is caught and the action is dropped.
        try {
            // Names are compared against localized strings, so the caller must pass the localized
            // text. Unknown names do nothing.
            when (name) {
                getStringForLayoutByKey("list_group_rename") -> {
                    showDialogRenameGroup()
                }
                getStringForLayoutByKey("list_group_add") -> {
                    saveCamerasRecyclerState(true)
                    findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
                    findViewById<View>(R.id.id_view_search)?.isGone(true)
                    // If cameras are not loaded or childCamera is null, `!!` throws and the catch
                    // ends the action.
                    openChooseCamerasFragment(
                        CamerasAndGroupWrapper(
                            getCamerasAll().value!!,
                            childCamera!!
                        )
                    )
                }
                getStringForLayoutByKey("screenshot_delete_mes") -> {
                    childCamera?.apply {
                        saveCamerasRecyclerState(isClear = false)
                        getPresenter().deleteGroup(this.id, this@MainActivity)
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Handling and getting a response to the action on item click bottom sheet (BS)
     */
    private fun onClickActionMarkItem(name: String) {
        showHideBottomSheetMarks(false, null, true)
        // Captured before the action, so the refresh targets the fragment shown at click time.
        val fragment = supportFragmentManager.findFragmentById(getContainerID())
        try {
            when (name) {
                getStringForLayoutByKey("list_marks_actions_goto") -> {
                    eventParent?.camera?.let {
                        val cameras = getChildCamerasForShow(it)
                        showCheckWifiDialog(
                            this,
                            cameras.first,
                            cameras.second,
                            null,
                            false
                        ) {
                            (fragment as? EventsFragment)?.fragmentCustom?.onRefresh()
                        }
                    }
                }
                getStringForLayoutByKey("list_marks_actions_edit") -> {
                    eventParent?.apply {
                        // Editing needs the event's start time.
                        if (from != null) {
                            camera?.let { currentCamera ->
                                if (!isDestroyed && !isFinishing) {
                                    val cameras = getChildCamerasForShow(currentCamera)
                                    showCheckWifiDialog(
                                        this@MainActivity,
                                        cameras.first,
                                        cameras.second,
                                        eventParent
                                    ) {
                                        (fragment as? EventsFragment)?.fragmentCustom?.onRefresh()
                                    }
                                }
                            }
                        }
                    }
                }
                // Both labels lead to the same deletion.
                getStringForLayoutByKey("list_marks_actions_delete"),
                getStringForLayoutByKey("delete_now") -> {
                    eventParent?.also {
                        getPresenter().deleteMark(it, this)
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    override fun updateFromDeleteMark(mark: VideocontrolEvent) {
        val currentFragment = supportFragmentManager.findFragmentById(getContainerID())
        // Nothing is recorded unless the events screen is shown, including lastDeletedMarkId.
        if (currentFragment is EventsFragment) {
            lastDeletedMarkId = mark.id
            mark.camera_id?.let { cameraId ->
                if (cameraId == savedEventsCustomCameraId) {
                    canGetSavedCameraEventsCustom = false
                }
            }
            // The loop must return right after removeAt, because the list is still being iterated.
            // Only the first event with a matching id is removed, and the counter drops once.
            var indexForDeleteMark = 0
            listAllEventsCustom.forEach {
                if (it.id == mark.id) {
                    pushCreateDeleteCounter--
                    listAllEventsCustom.removeAt(indexForDeleteMark)
                    (currentFragment).fragmentCustom?.onRefresh()
                    return
                }
                ++indexForDeleteMark
            }
        }
    }

    /**
     * Returns a pair of a list of camera filtered according to two-level hierarchy +
     * the index of the clicked camera in this list
     */
    fun getChildCamerasForShow(
        currentCamera: VideocontrolCamera
    ): Pair<ArrayList<VideocontrolCamera>, Int> {
        getCamerasAll().value?.let { camerasAll ->
            camerasAll.forEach {
                it.cameras?.let { camerasChild ->
                    camerasChild.forEachIndexed { index, camera ->
                        if (camera.id == currentCamera.id) {
                            // Returns the group's own list, not a copy. If several groups hold the
                            // camera, the first one wins.
                            return Pair(camerasChild as ArrayList<VideocontrolCamera>, index)
                        }
                    }
                }
            }
        }
        // Camera not found in any group: show it alone
        return Pair(arrayListOf(currentCamera), 0)
    }

    /**
     * Returns a pair of a list of camera filtered according to two-level hierarchy +
     * the index of the clicked camera in this list
     */
    private fun getChildCamerasForShowFromId(cameraIdString: String?):
            Pair<ArrayList<VideocontrolCamera>, Int>? {
        cameraIdString?.let { cameraId ->
            getCamerasAll().value?.let { camerasAll ->
                camerasAll.forEach { camerasTop ->
                    camerasTop.cameras?.let { camerasChild ->
                        camerasChild.forEachIndexed { index, camera ->
                            if (camera.id == cameraId.toInt()) {
                                return Pair(
                                    camerasChild as ArrayList<VideocontrolCamera>,
                                    index
                                )
                            }
                        }
                    }
                }
            }
        }
        // Null when the id is null, cameras are not loaded or no group holds the camera. Unlike
        // getChildCamerasForShow, there is no single-camera fallback.
        return null
    }

    /**
     * Method for displaying a missed call
     * If the call was more than 31 seconds ago, the camera opens with an event starting at the call time
     */
    fun showMissedCallCamera(cameraL: Pair<ArrayList<VideocontrolCamera>, Int>? = null) {

        // An explicit pair takes precedence over missedCallCameraId.
        val camera = if (cameraL == null) {
            getChildCamerasForShowFromId(missedCallCameraId)
        } else
            cameraL

        camera?.let { currentCamera ->
            val callTime = Calendar.getInstance().timeInMillis
            var timeLastPersonCall = false
            missedCallDate?.let {
                val currentDateCall = setCalendarByDateServer(it)
                val checkTime = callTime - currentDateCall.timeInMillis
                // Example: if the call was 45000 ms ago, the camera opens at the call time; at
                // 20000 ms, or exactly 31000, no event is passed. If missedCallDate is null, no
                // event is passed either.
                if (checkTime > 31000L) { // If the call was more than 31 sec ago
                    timeLastPersonCall = true
                }
            }

            showCheckWifiDialog(
                this,
                currentCamera.first, currentCamera.second,
                if (timeLastPersonCall)
                    VideocontrolEvent(from = missedCallDate)
                else
                    null
            )
        }
    }

    /**
     * Opening a dialog window with camera renaming
     */
    private fun showDialogRename() {
        // With no camera, the id becomes the string "null".
        val idCamera = (camera?.id.toString())
        val nameCamera = camera?.name ?: ""
        NewBaseInputDialogFragment().apply {
            setTitle(this@MainActivity.getStringForLayoutByKey("renaming"))
            setText(nameCamera)
            setOnOK {
                this@MainActivity.getPresenter().renameCamera(idCamera, it, this@MainActivity)
            }
        }.show(supportFragmentManager, "redacting")
    }

    /**
     * Opening a dialog window with group renaming
     */
    private fun showDialogRenameGroup() {
        // With no group, the id becomes the string "null".
        val idCamera = (childCamera?.id.toString())
        val nameCamera = (childCamera?.name ?: "")

        NewBaseInputDialogFragment().apply {
            setTitle(this@MainActivity.getStringForLayoutByKey("renaming"))
            setText(nameCamera)
            setOnOK {
                saveCamerasRecyclerState(true)
                this@MainActivity.getPresenter().renameGroup(idCamera, it, this@MainActivity)
            }
        }.show(supportFragmentManager, "redacting")
    }

    /**
     * Shows the rate-app dialog when the camera launch and return counters
     * are multiples of SESSION_COUNTER, then resets these counters
     */
    fun upSessionForRateApp() {
        if (!prefs.neverAskRate) {
            // The prompt needs both counters to be multiples of SESSION_COUNTER. It stops for good
            // once countClickNotNow reaches 4.
            if (prefs.countClickNotNow < 4 &&
                prefs.countSessionCameraLaunch.mod(SESSION_COUNTER) == 0 &&
                prefs.countSessionCameraBack.mod(SESSION_COUNTER) == 0
            ) {
                // Launch resets to 1, not 0, so the check fails right away unless SESSION_COUNTER
                // is 1.
                prefs.countSessionCameraLaunch = 1
                prefs.countSessionCameraBack = 0
                showDialogRateAppAction()
            }
        }
    }

    /**
     * Dialog to ask the user to evaluate the app
     */
    private fun showDialogRateAppAction() {
        RateAppDialogFragment().apply {
            setOnClickYes {
                openAppCctvGooglePlay(this@MainActivity)
            }
            setOnClickWriteUs {
                val emailTo = this@MainActivity.getString(R.string.email_app)
                val subjectEmail = this@MainActivity.getStringForLayoutByKey("theme_app")
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                showEmail(emailTo, subjectEmail, this@MainActivity)
            }
        }.show(supportFragmentManager, "rate_app")
    }

    /**
     * Opens the search screen when the search field gets focus
     * and passes the typed text to the search fragment
     */
    private fun listenFocusChange() {
        findViewById<LocalizedEditText>(R.id.edt_searching).setOnFocusChangeListener { _, isFocus ->
            try {
                val fragment = supportFragmentManager.findFragmentById(getContainerID())
                // Avoids opening search again when the field regains focus on the search screen.
                if (isFocus && fragment !is SearchFragment) {
                    router.navigateTo("SCREEN_SEARCH")
                }
            } catch (e: Exception) {
                e.message
            }
        }
        findViewById<LocalizedEditText>(R.id.edt_searching).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text typed while no search fragment is attached is not passed on.
                searchFragment?.searchCameras(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    /**
     * True for 200 ms after a show or animated hide starts.
     */
    var isAnimationShow = false
    /**
     * True from a show until a hide completes.
     */
    var isPopupShow = false

    /**
     * Display and hide the bottom sheet action (BS)
     */
    fun showHideBottomSheet(
        isNeedShow: Boolean,
        camera: VideocontrolCamera? = null,
        isNewWindow: Boolean = false
    ) {
        // A null camera keeps the previously chosen one. A missing permissions list counts as no
        // permission.
        camera?.let {
            this.camera = it
            getAdapterActions()?.apply {
                setFavorite(it.is_favorite ?: false)
                updateActions(
                    getPermissionsList().value?.contains("groups-cameras-attach") ?: false,
                    getPermissionsList().value?.contains("groups-cameras-detach") ?: false
                )
            }
        }
        when {
            // Showing takes precedence. isNewWindow only matters when hiding, and it hides at once
            // without animation.
            isNeedShow -> {
                isAnimationShow = true
                // Each call posts its own reset, 200 ms later.
                Handler(Looper.getMainLooper()).postDelayed({
                    isAnimationShow = false
                }, 200)

                if (!isDestroyed && !isFinishing) {
                    changeStatusBarByKey(this, "KEY_EXPANDED")
                }
                findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)

                val params: CoordinatorLayout.LayoutParams =
                    findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams
                // Moves the sheet fully below the screen before it expands from that offset. For
                // example, a height of 300 gives bottomMargin -300. Before the first layout the
                // height is 0.
                params.bottomMargin = -findViewById<FrameLayout>(R.id.view_bottom_actions).height
                findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams = params
                isPopupShow = true
                findViewById<FrameLayout>(R.id.view_bottom_actions)
                    ?.expandVertical(-findViewById<FrameLayout>(R.id.view_bottom_actions).height)

            }
            isNewWindow -> {
                isAnimationShow = false
                isPopupShow = false
                if (!isDestroyed && !isFinishing) {
                    changeStatusBarByKey(this, "KEY_HIDDEN")
                }
                findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                // INVISIBLE keeps the view laid out, so its height is still known for the margin
                // on the next show.
                findViewById<FrameLayout>(R.id.view_bottom_actions)?.visibility = View.INVISIBLE
            }
            // Every other hide request ends up here.
            !isNeedShow -> {
                isAnimationShow = true
                // The background, status bar and flags change 200 ms later, while the collapse
                // starts at once.
                Handler(Looper.getMainLooper()).postDelayed({
                    // The activity may finish during the 200 ms delay.
                    if (!isDestroyed && !isFinishing) {
                        changeStatusBarByKey(this, "KEY_HIDDEN")
                    }
                    findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                    isAnimationShow = false
                    isPopupShow = false
                }, 200)
                findViewById<FrameLayout>(R.id.view_bottom_actions)?.collapseVertical(0)
            }
        }
    }
}
