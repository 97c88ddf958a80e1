package by.pribevia.cctv.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CameraWithChildCamerasData
import by.pribevia.cctv.network.MessagingService
import by.pribevia.cctv.network.UtilsFlavors
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.receiver.NetworkStateReceiverForActivity
import by.pribevia.cctv.ui.utils.AppUpdatingManager
import by.pribevia.cctv.ui.utils.changeNavigationBarByKey
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.collapseVertical
import by.pribevia.cctv.ui.utils.expandVertical
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setOrientation
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showAnimatedView
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.toPx
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_main.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

// This file shows part of the MainActivity class: its state, the screen setup in onCreate,
// and the touch handling for the bottom action panels and their helpers.
// Members used here but declared in other parts of the class:
//   val presenter: MainContract.Presenter
//   private fun onCreate_lambda_7_lambda_5(activity: MainActivity)
//   private fun onCreate_lambda_7_lambda_6(activity: MainActivity)
//   private fun onCreate_lambda_11(activity: MainActivity, rootView: CoordinatorLayout,
//       isFirstEnter: Ref.BooleanRef, rawYDelta: Ref.IntRef, lastPositionY: Ref.IntRef,
//       isScrollToHide: Ref.BooleanRef, view: View, event: MotionEvent): Boolean
//   private fun onCreate_lambda_12(activity: MainActivity, isKeyboardOpen: Boolean)
//   private fun onMessageReceivedFirebase()
//   private fun onMessageEventPusherAipix()
//   private fun setupNavigationMenu()
//   fun updatePermissions()
//   private fun hasIntercomPermissionToVisibleTab(): Boolean
//   private fun initPopupOfActionsCamera()
//   private fun initPopupOfActionsGroup()
//   private fun initMarksActionAdapter()
//   private fun listenFocusChange()
//   override fun onBackPressed()
@SuppressLint("ClickableViewAccessibility")
class MainActivity : BaseActivity(), View.OnClickListener, MainContract.View, ShowCameraControllerCallback {

    companion object

    private var widgetIntercomId: Int? = null
    var modelDataEvents: CameraWithChildCamerasData? = null

    private var vibration: Vibrator? = null
    private var isPopupShow: Boolean = false
    private var networkStateReceiver: NetworkStateReceiverForActivity? = null
    private var currentIntent: Intent? = null
    private var isAnimationShow: Boolean = false

    private lateinit var appUpdatingManager: AppUpdatingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        hideKeyboard(this@MainActivity)
        changeNavigationBarByKey(this, "WHITE")
        // Injection must come before presenter.attachView, which uses the injected presenter.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        vibration = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        setOrientation(this)
        setupNavigationMenu()
        hasIntercomPermissionToVisibleTab()

        // Hands the device push token of the current build flavor to the presenter
        UtilsFlavors.sendDeviceTokenByFlavors(this) {
            presenter.sendDeviceToken(it)
        }

        currentIntent = intent
        // This whole branch runs only when isWidgetScreen was false on entry. A camera extra sets
        // it to true, but the rest of the branch still runs in this call.
        if (!isWidgetScreen) {
            val extraCamera = intent.getParcelableExtra<VideocontrolCamera>("WIDGET_EXTRA_CAMERA")
            isWidgetScreen = extraCamera !== null
            extraCamera?.let {
                showCheckWifiDialog(this@MainActivity, arrayListOf(it), 0)
            }
            val extraIntercom = intent.getParcelableExtra<VideocontrolIntercom>("WIDGET_EXTRA_INTERCOM")
            extraIntercom?.let {
                // Kept for later, and the intercom tab is selected so that screen can use this id.
                widgetIntercomId = it.id
                navigation?.setSelectedItemId(R.id.nav_intercom)
            }
            networkStateReceiver = NetworkStateReceiverForActivity(this@MainActivity)
            presenter.getStatics(this)

            view_bg_for_bottom_sheet.setOnClickListener(this)

            initMarksActionAdapter()

            // The three list listeners share these holders, so drag state is common to all panels.
            // A gesture on one list continues from the values another list left behind.
            activity_root_view.let { rootView ->

                val isFirstEnter = Ref.BooleanRef()
                isFirstEnter.element = true
                val rawYDelta = Ref.IntRef()
                val lastPositionY = Ref.IntRef()
                val isScrollToHide = Ref.BooleanRef()
                // Starts as true, so a release with no recorded movement collapses the panel.
                isScrollToHide.element = true

                // The three action lists share one drag state for their bottom panels
                rv_camera_actions.setOnTouchListener { view, event ->
                    onCreate_lambda_3(this, rootView, isFirstEnter, rawYDelta, lastPositionY, isScrollToHide, view, event)
                }
                rv_group_actions.setOnTouchListener { view, event ->
                    onCreate_lambda_7(this, rootView, isFirstEnter, rawYDelta, lastPositionY, isScrollToHide, view, event)
                }
                rv_marks_actions.setOnTouchListener { view, event ->
                    onCreate_lambda_11(this, rootView, isFirstEnter, rawYDelta, lastPositionY, isScrollToHide, view, event)
                }
            }

            // Increments only when both counters are equal, so the launch count never gets more
            // than one ahead of the back count.
            if (prefs.countSessionCameraLaunch == prefs.countSessionCameraBack) {
                prefs.countSessionCameraLaunch += 1
            }

            bt_camera_style_view?.let {
                it.setImageResource(
                    if (prefs.needTiles) {
                        R.drawable.ic_list_camera
                    } else {
                        R.drawable.ic_grid_camera
                    }
                )
            }

            bt_camera_style_view.setOnClickListener(this)
            iv_delete_input.setOnClickListener(this)
            listenFocusChange()
            initPopupOfActionsCamera()
            initPopupOfActionsGroup()
            navigation?.let { it.showAnimatedView(true, this@MainActivity) }

            KeyboardVisibilityEvent.setEventListener(this@MainActivity) { isOpen ->
                onCreate_lambda_12(this, isOpen)
            }

            intent.data = null
        } else {
            iv_back?.setSafeOnClickListener { onBackPressed() }
        }
        updatePermissions()
        onMessageReceivedFirebase()
        onMessageEventPusherAipix()
        MessagingService().mainServices?.createNotificationChannel(App.instance, "intercom")

        registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // Set last in onCreate; it is lateinit, so any use before this line throws.
        appUpdatingManager = AppUpdatingManager(context = this)
        appUpdatingManager.checkForSoftUpdateFlow()
    }

    /**
     * Drag handler for the camera actions panel (view_bottom_actions). The first ACTION_MOVE
     * records where the finger sits relative to the panel's top. Later moves turn the panel's
     * bottom margin negative, sliding it down with the finger. Example: root 2000 px and panel 600
     * px give bottomActionViewHeight 1400. A first move at y 1500 stores rawYDelta 100. A move to
     * y 1700 then sets the margin to 1400 - 1700 + 100 = -200, so the panel sits 200 px lower.
     */
    private fun onCreate_lambda_3(
        activity: MainActivity,
        rootView: CoordinatorLayout,
        isFirstEnter: Ref.BooleanRef,
        rawYDelta: Ref.IntRef,
        lastPositionY: Ref.IntRef,
        isScrollToHide: Ref.BooleanRef,
        view: View,
        event: MotionEvent
    ): Boolean {
        activity.isAnimationShow = true
        val rootHeight = rootView.height
        // This is the panel's top y when its margin is 0, not a height. It is read again on every
        // event, so a resized panel is picked up.
        val bottomActionViewHeight = rootHeight - activity.findViewById<FrameLayout>(R.id.view_bottom_actions).height
        val rawMotionEventY = event.rawY.toInt()

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The first move only captures the offset; the panel does not move on this event.
                if (isFirstEnter.element) {
                    rawYDelta.element = rawMotionEventY - bottomActionViewHeight
                    isFirstEnter.element = false
                } else {
                    val lParams = activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams

                    // Dragging more than 18dp past the root's bottom stops moving the panel. The
                    // margin keeps its last value until release.
                    if (rawMotionEventY >= rawYDelta.element + bottomActionViewHeight && rawMotionEventY <= rootHeight + toPx(18)) {
                        lParams.bottomMargin = bottomActionViewHeight - rawMotionEventY + rawYDelta.element
                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams = lParams
                        // An unchanged y keeps the previous direction, so a pause before lifting
                        // does not flip it.
                        if (lastPositionY.element != rawMotionEventY) {
                            isScrollToHide.element = rawMotionEventY > lastPositionY.element
                        }
                        lastPositionY.element = rawMotionEventY
                    }

                    // A finger above its starting point pins the margin at 0. The panel cannot be
                    // pulled higher than fully open.
                    if (rawMotionEventY < bottomActionViewHeight + rawYDelta.element) {
                        lParams.bottomMargin = 0
                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams = lParams
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                val lParams = activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams
                // A release between the starting point and 18dp below the root's bottom settles
                // the panel by the last drag direction. Moving down collapses it and clears the
                // backdrop after 200 ms. Moving up expands it back. A release above the starting
                // point leaves the panel as it is.
                if (rawMotionEventY >= bottomActionViewHeight + rawYDelta.element && rawMotionEventY <= toPx(18) + rootHeight) {
                    if (isScrollToHide.element) {
                        Handler(Looper.getMainLooper())
                            .postDelayed({ onCreate_lambda_3_lambda_0(activity) }, 200)

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions)
                            .collapseVertical(fromHeight = lParams.bottomMargin)
                    } else {
                        activity.isPopupShow = true

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions)
                            .expandVertical(fromHeight = lParams.bottomMargin)
                    }
                }
                // This range cannot overlap the one above, so a release collapses the panel at
                // most once.
                if (rawMotionEventY > rootHeight + toPx(18)) {
                    Handler(Looper.getMainLooper())
                        .postDelayed({ onCreate_lambda_3_lambda_1(activity) }, 200)

                    activity.findViewById<FrameLayout>(R.id.view_bottom_actions)
                        .collapseVertical(fromHeight = lParams.bottomMargin)
                }
                // Cleared 200 ms after every release, the same delay as the backdrop hide.
                Handler(Looper.getMainLooper())
                    .postDelayed({ onCreate_lambda_3_lambda_2(activity) }, 200)

                // Reset so the next gesture measures its own finger offset. Without this, a new
                // drag would reuse the old rawYDelta.
                isFirstEnter.element = true
                return false
            }
        }

        // Every event except ACTION_UP is consumed here, so the list never receives DOWN or MOVE.
        // ACTION_UP returns false and is passed on to the list.
        return true
    }

    /**
     * Runs 200 ms after a collapse. The status bar is left untouched once the activity is
     * finishing or destroyed; the backdrop and isPopupShow are still reset.
     */
    private fun onCreate_lambda_3_lambda_0(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            changeStatusBarByKey(activity, "KEY_HIDDEN")
        }
        activity.findViewById<View?>(R.id.view_bg_for_bottom_sheet)?.let { view ->
            view.isGone(true)
        }
        activity.isPopupShow = false
    }

    /**
     * Same reset as the collapse above, used when the release lands past the bottom edge.
     */
    private fun onCreate_lambda_3_lambda_1(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            changeStatusBarByKey(activity, "KEY_HIDDEN")
        }
        activity.findViewById<View?>(R.id.view_bg_for_bottom_sheet)?.let { view ->
            view.isGone(true)
        }
        activity.isPopupShow = false
    }

    private fun onCreate_lambda_3_lambda_2(activity: MainActivity) {
        activity.isAnimationShow = false
    }

    /**
     * Same drag logic as onCreate_lambda_3, applied to view_bottom_actions_group.
     */
    private fun onCreate_lambda_7(
        activity: MainActivity,
        rootView: CoordinatorLayout,
        isFirstEnter: Ref.BooleanRef,
        rawYDelta: Ref.IntRef,
        lastPositionY: Ref.IntRef,
        isScrollToHide: Ref.BooleanRef,
        view: View,
        event: MotionEvent
    ): Boolean {
        activity.isAnimationShow = true
        val rootHeight = rootView.height
        val bottomActionViewHeight = rootHeight - activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group).height
        val rawMotionEventY = event.rawY.toInt()

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (isFirstEnter.element) {
                    rawYDelta.element = rawMotionEventY - bottomActionViewHeight
                    isFirstEnter.element = false
                } else {
                    val lParams = activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams as CoordinatorLayout.LayoutParams

                    if (rawMotionEventY >= rawYDelta.element + bottomActionViewHeight && rawMotionEventY <= rootHeight + toPx(18)) {
                        lParams.bottomMargin = bottomActionViewHeight - rawMotionEventY + rawYDelta.element
                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams = lParams
                        if (lastPositionY.element != rawMotionEventY) {
                            isScrollToHide.element = rawMotionEventY > lastPositionY.element
                        }
                        lastPositionY.element = rawMotionEventY
                    }

                    if (rawMotionEventY < bottomActionViewHeight + rawYDelta.element) {
                        lParams.bottomMargin = 0
                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams = lParams
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                val lParams = activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams as CoordinatorLayout.LayoutParams
                if (rawMotionEventY >= bottomActionViewHeight + rawYDelta.element && rawMotionEventY <= toPx(18) + rootHeight) {
                    if (isScrollToHide.element) {
                        Handler(Looper.getMainLooper())
                            .postDelayed({ onCreate_lambda_7_lambda_4(activity) }, 200)

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group)
                            .collapseVertical(fromHeight = lParams.bottomMargin)
                    } else {
                        activity.isPopupShow = true

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group)
                            .expandVertical(fromHeight = lParams.bottomMargin)
                    }
                }
                if (rawMotionEventY > rootHeight + toPx(18)) {
                    Handler(Looper.getMainLooper())
                        .postDelayed({ onCreate_lambda_7_lambda_5(activity) }, 200)

                    activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group)
                        .collapseVertical(fromHeight = lParams.bottomMargin)
                }
                Handler(Looper.getMainLooper())
                    .postDelayed({ onCreate_lambda_7_lambda_6(activity) }, 200)

                isFirstEnter.element = true
                return false
            }
        }

        return true
    }

    /**
     * Runs 200 ms after the group panel collapses. It hides the backdrop and clears isPopupShow;
     * the status bar changes only while the activity is alive.
     */
    private fun onCreate_lambda_7_lambda_4(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            changeStatusBarByKey(activity, "KEY_HIDDEN")
        }
        activity.findViewById<View?>(R.id.view_bg_for_bottom_sheet)?.let { view ->
            view.isGone(true)
        }
        activity.isPopupShow = false
    }

}
