package by.pribevia.cctv.ui.main

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupFragment
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment
import by.pribevia.cctv.ui.password.PasswordFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.utils.AppUpdatingManager
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.collapseVertical
import by.pribevia.cctv.ui.utils.expandVertical
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.showAnimatedView
import by.pribevia.cctv.ui.utils.toPx
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.GsonBuilder
import com.sysanex.aipixmobilesdk.socket.custom.PushCodeVisitor
import kotlin.jvm.internal.Ref

open class MainActivity : BaseActivity(), MainContract.View, ShowCameraControllerCallback,
    View.OnClickListener {

    private lateinit var appUpdatingManager: AppUpdatingManager
    private var currentIntent: Intent? = null
    private var isPopupShow: Boolean = false
    private var isAnimationShow: Boolean = false
    private var missedCallCameraId: String? = null
    private var needShowMissedCall: Boolean = false
    private var missedCallDate: String? = null

    private var hasGroupCamerasPushes = false
    private var hasFavoriteCamerasPushes = false
    private var hasAllCamerasPushes = false
    private var hasIntercomPushes = false
    private var hasVisitorsPushes = false
    private var hasVisitHistoryPushes = false

    private fun hideBottomSheetAndStatusBar() {
        if (!isDestroyed && !isFinishing) {
            this.changeStatusBarByKey("KEY_HIDDEN")
        }
        findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
        isPopupShow = false
    }

    private fun clearAnimationShow() {
        isAnimationShow = false
    }

    // Drags the bottom actions panel; on release it is expanded or collapsed by the last drag direction.
    private fun onBottomActionsTouch(
        view_main_coordinator: CoordinatorLayout,
        isFirstEnter: Ref.BooleanRef,
        yDelta: Ref.IntRef,
        lastPositionY: Ref.IntRef,
        isScrollToHide: Ref.BooleanRef,
        v: View,
        e: MotionEvent
    ): Boolean {
        // Stays true until 200 ms after release, when clearAnimationShowAfterDrag resets it.
        isAnimationShow = true
        val heightPlayer = view_main_coordinator.height
        // Y at which the panel's top sits when its bottom margin is 0; for example, a coordinator
        // of 1000 px and a panel of 300 px give 700.
        val heightActionsZero =
            heightPlayer - findViewById<LinearLayout>(R.id.view_bottom_actions_marks).height
        val yValue = e.rawY.toInt()
        when (e.action and MotionEvent.ACTION_MASK) {
            // Nothing to do here, but the method returns true, which keeps this view receiving the
            // rest of the gesture.
            MotionEvent.ACTION_DOWN -> {
            }
            // The first MOVE only records how far below the panel top the finger is; the panel
            // moves from the next MOVE on.
            MotionEvent.ACTION_MOVE -> if (isFirstEnter.element) {
                yDelta.element = (yValue - heightActionsZero)
                isFirstEnter.element = false
            } else {
                val layoutParams =
                    findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams as CoordinatorLayout.LayoutParams
                // With zero 700 and yDelta 50, a finger at 850 sets the margin to 700 - 850 + 50 =
                // -100, pushing the panel 100 px down. Below 700 + 50 it clamps to 0.
                if (yValue >= heightActionsZero + yDelta.element && yValue <= (heightPlayer + 18.toPx())
                ) {
                    layoutParams.bottomMargin =
                        heightActionsZero - yValue + yDelta.element

                    findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams = layoutParams
                    // Direction only changes when y changes, so a final pause keeps the last real
                    // direction.
                    if (lastPositionY.element != yValue) {
                        isScrollToHide.element = (yValue > lastPositionY.element)
                    }
                    lastPositionY.element = yValue
                }
                if (yValue < heightActionsZero + yDelta.element) {
                    layoutParams.bottomMargin = 0

                    findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams = layoutParams
                }
            }
            MotionEvent.ACTION_UP -> {
                val layoutParams =
                    findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams as CoordinatorLayout.LayoutParams
                if (yValue >= heightActionsZero + yDelta.element && yValue <= (18.toPx() + heightPlayer)
                ) {
                    if (isScrollToHide.element) {
                        // The collapse starts now, but the popup state and status bar are reset
                        // 200 ms later.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { hidePopupOnHideScroll() },
                            200L
                        )
                        findViewById<LinearLayout>(R.id.view_bottom_actions_marks).collapseVertical(layoutParams.bottomMargin)
                    } else {
                        isPopupShow = true
                        findViewById<LinearLayout>(R.id.view_bottom_actions_marks).expandVertical(layoutParams.bottomMargin)
                    }
                }
                // Past the bottom by more than 18 dp the panel collapses whatever the last
                // direction was.
                if (yValue > heightPlayer + 18.toPx()) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        { hidePopupOnDrag() },
                        200L
                    )
                    findViewById<LinearLayout>(R.id.view_bottom_actions_marks).collapseVertical(layoutParams.bottomMargin)
                }
                Handler(Looper.getMainLooper()).postDelayed(
                    { clearAnimationShowAfterDrag() },
                    200L
                )
                // Resets so the next gesture records a fresh finger offset.
                isFirstEnter.element = true
                // ACTION_UP is the only case that returns false.
                return false
            }
        }
        return true
    }

    private fun hidePopupOnHideScroll() {
        // Runs from a delayed post, so the activity may be finishing by then; the status bar is
        // only changed while it is alive.
        if (!isDestroyed && !isFinishing) {
            this.changeStatusBarByKey("KEY_HIDDEN")
        }
        findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
        isPopupShow = false
    }

    private fun hidePopupOnDrag() {
        if (!isDestroyed && !isFinishing) {
            this.changeStatusBarByKey("KEY_HIDDEN")
        }
        findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
        isPopupShow = false
    }

    private fun clearAnimationShowAfterDrag() {
        isAnimationShow = false
    }

    private fun updateNavigationVisibility(isMenuGone: Boolean) {
        val fragment = fragmentManager.findFragmentById(getContainerID())
        // On these screens the bottom navigation is left as it is.
        if (fragment is PasswordFragment || fragment is PlayerFragment || fragment is ChooseGroupFragment ||
            fragment is SearchFragment || fragment is IntercomsSettingsFragment ||
            fragment is AddVisitorFragment
        ) return
        if (isMenuGone) {
            findViewById<BottomNavigationView>(R.id.navigation)?.showAnimatedView(false, this)
        } else {
            findViewById<BottomNavigationView>(R.id.navigation)?.showAnimatedView(true, this)
        }
    }

    override fun onResume() {
        super.onResume()
        appUpdatingManager.resumeUpdateCheck()
        // Widget screens hide the navigation and skip all intent routing, but the contract id
        // below is still applied.
        if (isWidgetScreen()) {
            findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
        } else {
            // currentIntent is only set by onNewIntent and cleared at the end of onResume, so each
            // intent's extras are acted on once.
            missedCallCameraId = currentIntent?.getStringExtra("INTERCOM_CAMERA_ID")
            missedCallDate = currentIntent?.getStringExtra("INTERCOM_PUSH_TIME")
            val codeVisitorId = currentIntent?.getStringExtra("INTERCOM_CODE_VISITOR_ID")

            // Checks run in this priority: missed-call camera, notification flag, saved screenshot
            // pref, language change, code visitor.
            if (!missedCallCameraId.isNullOrEmpty()) {
                val pair = getChildCamerasForShowFromId(missedCallCameraId!!)
                if (pair != null) {
                    showMissedCallCamera(pair)
                } else {
                    // The camera could not be resolved yet, so showing it is deferred through this
                    // flag.
                    needShowMissedCall = true
                }
            } else if (currentIntent?.getBooleanExtra("IS_FROM_NOTIFICATION", false) == true) {
                findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_extra
                router.navigateTo("SCREEN_SCREENSHOT")
            } else if (prefs.restoreScreenshot) {
                findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_extra
                router.navigateTo("SCREEN_SCREENSHOT")
            } else if (currentIntent?.getBooleanExtra("CHANGE_LANGUAGE", false) == true) {
                findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_extra
                router.navigateTo("SCREEN_SETTINGS")
            } else if (codeVisitorId != null) {
                openIntercomFragment(PushCodeVisitor(codeVisitorId))
            }
        }

        val addingContractId = currentIntent?.getStringExtra("ADDING_ID_CONTRACT")
        if (addingContractId != null) {
            setAddedContractId(addingContractId)
        }

        SingletonErrorHandler.getInstance().doOnError()
        presenter.getUser(this)
        currentIntent = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        currentIntent = intent
    }

    override fun onRestart() {
        super.onRestart()

        val fragment = fragmentManager.findFragmentById(getContainerID())
        if (fragment is PlayerFragment) {
            if (PlayerFragment.isLive()) {
                fragment.getStream()
            } else {
                // An archive stream resumes from the saved cursor; with no cursor it is not
                // restarted, though playWhenReady is still set.
                val range = fragment.currentDateCursor
                if (range != null) {
                    fragment.startHandlerAndChangeDateArchive(range)
                }
            }
            fragment.exoPlayer?.playWhenReady = true
        } else if (fragment is AddVisitorFragment) {
            fragment.reloadScreen()
        }

        updateAllListsAfterRestartApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the update manager gets the result of the flows it started.
        appUpdatingManager.onActivityResult(requestCode, resultCode, data)
    }

    fun updateAllListsAfterNetworkAppear() {
        updateAllListsAfterRestartApp()
        val fragment = fragmentManager.findFragmentById(getContainerID())
        if (fragment is AddVisitorFragment) {
            fragment.reloadScreen()
        } else if (fragment is IntercomsFragment) {
            fragment.refreshFragments()
        } else if (fragment is EventsFragment) {
            fragment.refreshFragments()
        }
    }

    private fun updateAllListsAfterRestartApp() {
        // Marks every list stale so each is reloaded when next shown; only the cameras list
        // reloads now, and only if its fragment is added.
        hasFavoriteCamerasPushes = true
        hasAllCamerasPushes = true
        hasGroupCamerasPushes = true
        if (getCamerasFragment()?.isAdded == true) {
            getCamerasFragment()?.getAllCameras()
        }
        hasIntercomPushes = true
        hasVisitorsPushes = true
        hasVisitHistoryPushes = true
    }

    override fun onShowCameraController() {
        val fragment = fragmentManager.findFragmentById(getContainerID())
        if (fragment is PlayerFragment) {
            fragment.showHideNavigationViews()
        }
    }

    private fun onMessageReceivedFirebase() {
        // Reads the activity's launch intent, not currentIntent. Without a "data" extra nothing is
        // opened.
        if (intent.extras != null) {
            val gson = GsonBuilder().create()
            val json = intent.extras?.getString("data")
            if (json != null)
                openIntercomFragment(gson.fromJson(json.toString(), PushCodeVisitor::class.java))
        }
    }
}
