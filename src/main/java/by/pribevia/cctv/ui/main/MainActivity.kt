/*
 * Hosts the app's screens as fragments in one container and switches between them by string key:
 * router.navigateTo and backTo call createFragment, and the bottom navigation listener picks which
 * key to open. Presenter results arrive through the MainContract.View callbacks, which patch the
 * shared camera lists in place and send change records to the update subjects that the camera
 * screens read. Socket and push events observed in onMessageEventPusherAipix are either passed to
 * the screen now in the container or stored as flags such as hasIntercomPushes and
 * needLoadEventCustomAfterChangeSort, which screens read when next shown. Three bottom action
 * panels (camera, group, mark) share isPopupShow and isAnimationShow, and the background tap and
 * onBackPressed check both before closing anything. onCreate injects and attaches the presenter,
 * onStart connects the pusher, onStop disconnects it and onDestroy detaches the presenter.
 */
package by.pribevia.cctv.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CameraGroupWrapper
import by.pribevia.cctv.data.CameraIssueWrapper
import by.pribevia.cctv.data.CameraWithChildCamerasData
import by.pribevia.cctv.data.CamerasAndGroupWrapper
import by.pribevia.cctv.data.ChildUpdateModelData
import by.pribevia.cctv.data.ParentUpdateModelData
import by.pribevia.cctv.data.PlayerData
import by.pribevia.cctv.data.ScreenshotDetailData
import by.pribevia.cctv.data.SearchUpdateModelData
import by.pribevia.cctv.localData
import by.pribevia.cctv.network.MessagingService
import by.pribevia.cctv.network.UtilsFlavors
import by.pribevia.cctv.network.appKeyFull
import by.pribevia.cctv.network.baseUrl
import by.pribevia.cctv.network.socketUrlFull
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.archive.ArchiveFragment
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupFragment
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.cameras.types.FavoriteCamerasFragment
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.dialogs.RateAppDialogFragment
import by.pribevia.cctv.ui.error.SingletonErrorHandler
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
import by.pribevia.cctv.ui.player.timeline.TimelineView
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.receiver.NetworkStateReceiverForActivity
import by.pribevia.cctv.ui.report.ReportFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotDetailFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.session.SessionFragment
import by.pribevia.cctv.ui.settings.CommonSettingFragment
import by.pribevia.cctv.ui.settings.WiFiSettingsFragment
import by.pribevia.cctv.ui.settings.language.LanguageSettingsFragment
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.support.SupportFragment
import by.pribevia.cctv.ui.utils.AppUpdatingManager
import by.pribevia.cctv.ui.utils.LocalizedEditText
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.SESSION_COUNTER
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.changeNavigationBarByKey
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.clearCashGlideOnce
import by.pribevia.cctv.ui.utils.collapseVertical
import by.pribevia.cctv.ui.utils.expandVertical
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.obsIO
import by.pribevia.cctv.ui.utils.openAppCctvGooglePlay
import by.pribevia.cctv.ui.utils.openAppGooglePlay
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setOrientation
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showAnimatedView
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.showEmail
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsFragment
import by.pribevia.cctv.userStorage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.models.IntercomPushEvent
import com.sysanex.aipixmobilesdk.models.StatusResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor
import com.sysanex.aipixmobilesdk.models.VisitorAddData
import com.sysanex.aipixmobilesdk.socket.custom.DataUrlArchiveEvent
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.IntercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.LogoutEvent
import com.sysanex.aipixmobilesdk.socket.custom.PushCodeVisitor
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEvent
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEventMark
import com.sysanex.aipixmobilesdk.socket.custom.VisitHistorySocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.VisitorSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.dataUrlArchiveEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomPushEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.logoutEvent
import com.sysanex.aipixmobilesdk.socket.custom.socketErrorEvent
import com.sysanex.aipixmobilesdk.socket.custom.updatedMainEvents
import com.sysanex.aipixmobilesdk.socket.custom.updatedMarkEvents
import com.sysanex.aipixmobilesdk.socket.custom.visitHistorySocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.visitorSocketEvent
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Type
import java.time.LocalDateTime
import java.util.Calendar
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_main.*
import logcat.LogPriority
import logcat.logcat
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

/**
 * The lint suppression covers the touch listeners set on the three action lists in onCreate, whose
 * handlers do not call performClick. The activity is the presenter's view, the click target for
 * its own header and panel views, and the receiver of the player's camera-controller callback.
 */
@SuppressLint("ClickableViewAccessibility")
open class MainActivity @Inject
constructor(
) : BaseActivity(), MainContract.View, View.OnClickListener, ShowCameraControllerCallback {

    // Screen keys accepted by createFragment. Its when branches and most navigateTo calls in this
    // class use the same text as literals, so renaming a constant means changing those literals
    // too, or the key falls to the blank Fragment branch.
    companion object {
        const val SCREEN_BUG_REPORT = "SCREEN_BUG_REPORT"
        const val SCREEN_CAMERA = "SCREEN_CAMERA"
        const val SCREEN_CHANGE_PASSWORD = "SCREEN_CHANGE_PASSWORD"
        const val SCREEN_CHOOSE_CAMERA = "SCREEN_CHOOSE_CAMERA"
        const val SCREEN_CHOOSE_GROUP = "SCREEN_CHOOSE_GROUP"
        const val SCREEN_EVENTS = "SCREEN_EVENTS"
        const val SCREEN_EXTRA = "SCREEN_EXTRA"
        const val SCREEN_FILTER_ANALYTICS = "SCREEN_FILTER_ANALYTICS"
        const val SCREEN_FILTER_ANALYTICS_PAGE = "SCREEN_FILTER_ANALYTICS_PAGE"
        const val SCREEN_INTERCOM = "SCREEN_INTERCOM"
        const val SCREEN_INTERCOM_ADD_INTERCOM = "SCREEN_INTERCOM_ADD_INTERCOM"
        const val SCREEN_INTERCOM_ADD_VISITOR = "SCREEN_INTERCOM_ADD_VISITOR"
        const val SCREEN_INTERCOM_SETTINGS = "SCREEN_INTERCOM_SETTINGS"
        const val SCREEN_INTERCOM_VISITOR_CODE = "SCREEN_INTERCOM_VISITOR_CODE"
        const val SCREEN_LANGUAGE_SETTINGS = "SCREEN_LANGUAGE_SETTINGS"
        const val SCREEN_PLAYER = "SCREEN_PLAYER"
        const val SCREEN_SCREENSHOT = "SCREEN_SCREENSHOT"
        const val SCREEN_SCREENSHOT_DETAIL = "SCREEN_SCREENSHOT_DETAIL"
        const val SCREEN_SEARCH = "SCREEN_SEARCH"
        const val SCREEN_SESSION = "SCREEN_SESSION"
        const val SCREEN_SETTINGS = "SCREEN_SETTINGS"
        const val SCREEN_SUPPORT = "SCREEN_SUPPORT"
        const val SCREEN_WIDGET_CAMERA = "SCREEN_WIDGET_CAMERA"
        const val SCREEN_WIDGET_SETTINGS = "SCREEN_WIDGET_SETTINGS"
        const val SCREEN_WIFI_SETTINGS = "SCREEN_WIFI_SETTINGS"

        /**
         * Values stored in errorType by showHideErrorScreen. Back from the screenshot detail
         * screen shows the error view again when errorType equals one of these three.
         */
        const val ERROR_TYPE_TECHNICAL = "ERROR_TYPE_TECHNICAL"
        const val ERROR_TYPE_CONNECTION = "ERROR_TYPE_CONNECTION"
        const val ERROR_TYPE_FORCE_UPDATE = "ERROR_TYPE_FORCE_UPDATE"
    }

    // Every findFragmentById(containerID) in this class asks which screen is showing, so this id
    // must match the layout's fragment container. It is read from the Material library's R class.
    override val containerID: Int = com.google.android.material.R.id.container
    val TAG = "MainActivity"

    // Field-injected in onCreate before attachView. onDestroy checks isInitialized, so it does not
    // touch the field when injection did not happen.
    @Inject
    lateinit var presenter: MainContract.Presenter
    // Set once in onCreate from the system vibrator service.
    var vibration: Vibrator? = null
    // Camera list and position stored by openMarksFragment. While it is non-null, selecting the
    // events tab opens EventsFragment with this data instead of the plain list. Leaving that
    // events screen by back clears it.
    private var modelDataEvents: CameraWithChildCamerasData? = null
    // Carries favorite-add, favorite-delete and rename records for the search screen. A
    // PublishSubject keeps no value, so only subscribers present at emit time see a record.
    val camerasSearchUpdate: PublishSubject<SearchUpdateModelData> = PublishSubject.create()
    // Set by openPlayerFragment. createFragment then builds a fresh CamerasFragment and clears the
    // flag, and back from the player pops the whole back stack before reopening the tab root.
    var needClearTopFlag = false

    var addedIntercom: VideocontrolIntercom? = null
    var addedVisitor: VideocontrolVisitor? = null
    var changedSettingsIntercom: VideocontrolIntercom? = null
    var changedTitleIntercom: VideocontrolIntercom? = null
    // Created in onCreate and driven by the lifecycle: a soft update check at creation,
    // resumeUpdateCheck in onResume, activity results in onActivityResult and unregisterListener
    // in onDestroy.
    private lateinit var appUpdatingManager: AppUpdatingManager

    // True while one of the activity's three bottom panels is open. While it holds, onBackPressed
    // closes a panel instead of leaving the screen.
    var isPopupShow: Boolean = false
    // Set during a panel open, close or drag and cleared by a handler 200 ms later. Background
    // taps and back presses that would close a panel are ignored while it holds.
    var isAnimationShow: Boolean = false
    // Mark whose action panel was last opened by showHideBottomSheetMarks. The goto, edit and
    // delete actions and the permission refresh in updateOpenedBottomSheet all read it.
    var eventParent: VideocontrolEvent? = null

    // Loaded event lists, one per kind. listAllEventsCustom is also edited in place by mark pushes
    // and by updateFromDeleteMark, and pushCreateDeleteCounter tracks the net inserts and
    // removals.
    var listAllEventsSystem = ArrayList<VideocontrolEvent>()
    var listAllEventsCustom = ArrayList<VideocontrolEvent>()
    var listAllEventsAnalytic = ArrayList<VideocontrolEvent>()

    // True means the kept list is out of date and must be reloaded. Mark pushes that cannot be
    // applied in place set the custom flag.
    var needLoadEventSystemAfterChangeSort = true
    var needLoadEventCustomAfterChangeSort = true
    var needLoadEventAnalyticAfterChangeSort = true

    // Set by createFragment on every SCREEN_EVENTS navigation. Set to null when a mark push
    // changes data while the events screen is not open.
    var eventsFragment: EventsFragment? = null
    // Camera whose marks are cached in listCameraEventsCustom. A push or local deletion for a mark
    // of this camera sets canGetSavedCameraEventsCustom to false, so that cache is not reused.
    var savedEventsCustomCameraId = 0
    var canGetSavedCameraEventsCustom = false
    // Publish subjects for the three event lists. They hold no value, so a subscriber receives
    // only lists emitted after it subscribed.
    val subjectEventsCustom: PublishSubject<ArrayList<VideocontrolEvent>> =
            PublishSubject.create()
    val subjectEventsSystem: PublishSubject<ArrayList<VideocontrolEvent>> =
            PublishSubject.create()
    val subjectEventsAnalytic: PublishSubject<ArrayList<VideocontrolEvent>> =
            PublishSubject.create()
    // Last value passed to showHideErrorScreen. onBackPressed compares it with the three error
    // types.
    var errorType = ""
    // Cleared at the start of every onBackPressed and set only when back leaves an EventsFragment
    // that was opened with modelData, so it is true just after that exit.
    var isBackPressedFromEvents: Boolean = false
    // Recorded by openPlayerFragment when the player is opened from IntercomsFragment. Back from
    // the player then pops back to intercoms instead of selecting the cameras tab.
    private var isFromIntercom: Boolean = false

    // Created in onCreate only outside widget mode and registered for connectivity broadcasts.
    // onStop unregisters it inside a try.
    var networkStateReceiver: NetworkStateReceiverForActivity? = null
    var intercomsFragment: IntercomsFragment? = null
    // Camera whose action panel was last opened by showHideBottomSheet. The rename, favorite,
    // group and report actions act on it.
    var camera: VideocontrolCamera? = null
    // Group whose action panel was last opened by showHideBottomSheetGroup. The group rename,
    // add-cameras and delete actions read it.
    var childCamera: VideocontrolChildCamera? = null
    // These ids drop the echo of the user's own change: the next mark push carrying the same id is
    // ignored once, and the field is reset to null.
    var lastUpdatedMarkId: Int? = null
    private var lastDeletedMarkId: Int? = null
    // Id of the intercom passed by a widget launch. onCreate sets it and selects the intercoms
    // tab.
    var widgetIntercomId: Int? = null

    // JSON of the cameras chosen in the marks filter. It starts as an empty set, which
    // isMarkFromPushGetsIntoFilter parses to an empty array and treats as no filter, so every
    // pushed mark passes until cameras are chosen.
    var chosenCamerasMarks: String = Gson().toJson(LinkedHashSet<String>(), Set::class.java as Type).toString()
    // Type chosen on the analytics filter screen. It is cleared when that screen is left by back.
    var chosenTempType: String = ""

    // Each flag means a socket update arrived for a screen that was not open, and the screens that
    // read it reload their data when next shown. updateAllListsAfterRestartApp sets all six.
    var hasGroupCamerasPushes: Boolean = false
    var hasAllCamerasPushes: Boolean = false
    var hasFavoriteCamerasPushes: Boolean = false
    var hasIntercomPushes: Boolean = false
    var hasVisitorsPushes: Boolean = false
    var hasVisitHistoryPushes: Boolean = false

    // Event permissions derived in updateOpenedBottomSheet. hasPermissionsEvents is the OR of the
    // other three and controls whether the events tab is visible.
    var hasPermissionsEvents: Boolean = false
    var hasPermissionSystem: Boolean = false
    var hasPermissionAnalyticCases: Boolean = false
    var hasPermissionMarks: Boolean = false
    // Marks of the camera in savedEventsCustomCameraId. Mark pushes for that camera patch this
    // list in place or invalidate it.
    var listCameraEventsCustom = ArrayList<VideocontrolEvent>()
    var searchFragment: SearchFragment? = null
    // Net count of marks inserted into or removed from listAllEventsCustom by pushes and local
    // deletes: plus one per insert, minus one per removal.
    var pushCreateDeleteCounter: Int = 0
    // Intent waiting for onResume. It is set in onCreate and onNewIntent and cleared at the end of
    // onResume, so its extras act once.
    private var currentIntent: Intent? = null
    var currentLoadPageCameraMarks = 1
    var nextLoadPageCameraMarks = 1

    var needReloadEvents = false
    // Set when onResume cannot yet find the missed-call camera in camerasAll. showMissedCallCamera
    // without arguments looks the camera up again from missedCallCameraId.
    var needShowMissedCall = false
    // Camera id and call time read from the intercom push intent in onResume. showMissedCallCamera
    // uses both.
    private var missedCallCameraId: String? = null
    private var missedCallDate: String? = null
    // Adapter of the mark action list. showHideBottomSheetMarks and updateOpenedBottomSheet set
    // which actions it enables.
    var adapterMarksAction: ActionMarksAdapter? = null
    // True when the player was opened from the events tab. Back from the player then returns to
    // that tab.
    private var isFromMarksTab: Boolean = false
    // The only subscription in this class made with subscribe rather than observe(this), so
    // onDestroy has to dispose it explicitly.
    private var intercomEventDisposable: Disposable? = null

    // Order matters here: the layout must exist before any view lookup, and the presenter must be
    // injected before attachView and before any code that calls it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        hideKeyboard(this@MainActivity)
        changeNavigationBarByKey(this, "WHITE")
        App.appComponent?.inject(this)
        presenter.attachView(this)
        vibration = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Applies the shared orientation rule to this activity. createFragment and onBackPressed
        // later change requestedOrientation per screen.
        setOrientation(this)
        // Selecting nav_cameras inside setupNavigationMenu runs the tab listener, which navigates
        // to SCREEN_CAMERA, so the cameras screen is the first one shown.
        setupNavigationMenu()
        // Reads permissionsList as it stands now to show or hide the intercom tab.
        // updatePermissions, called near the end of onCreate, recomputes it from the stored user
        // data.
        hasIntercomPermissionToVisibleTab()

        // Hands the device push token of the current build flavor to the presenter
        UtilsFlavors.sendDeviceTokenByFlavors(this) {
            presenter.sendDeviceToken(it)
        }

        // Kept for onResume, which reads the notification and push extras from it and then drops
        // it.
        currentIntent = intent
        // Widget mode skips the full setup below. A launch carrying a widget camera switches into
        // widget mode here but still runs the rest of this branch once.
        if (!isWidgetScreen) {
            val extraCamera = intent.getParcelableExtra<VideocontrolCamera>("WIDGET_EXTRA_CAMERA")
            isWidgetScreen = extraCamera !== null
            extraCamera?.let {
                // Opens that one camera through the Wi-Fi check dialog, as a list of one camera
                // with index 0.
                showCheckWifiDialog(this@MainActivity, arrayListOf(it), 0)
            }
            val extraIntercom = intent.getParcelableExtra<VideocontrolIntercom>("WIDGET_EXTRA_INTERCOM")
            extraIntercom?.let {
                widgetIntercomId = it.id
                // Selecting the tab runs the navigation listener, which opens the intercoms
                // screen.
                navigation?.setSelectedItemId(R.id.nav_intercom)
            }
            networkStateReceiver = NetworkStateReceiverForActivity(this@MainActivity)
            presenter.getStatics(this)

            // A tap on the dimmed background goes to onClick, which closes whichever panel is
            // visible.
            view_bg_for_bottom_sheet.setOnClickListener(this)

            initMarksActionAdapter()

            activity_root_view.let { rootView ->

                val isFirstEnter = Ref.BooleanRef()
                // The Ref holders give the touch lambdas state that lasts between events.
                // isFirstEnter true means the next MOVE only records where the finger sits on the
                // panel.
                isFirstEnter.element = true
                val rawYDelta = Ref.IntRef()
                val lastPositionY = Ref.IntRef()
                val isScrollToHide = Ref.BooleanRef()
                // Starts true, so a release before any direction was seen counts as a downward
                // drag and collapses the panel.
                isScrollToHide.element = true

                // The three action lists share one drag state for their bottom panels
                rv_camera_actions.setOnTouchListener { view, event ->
                    onCameraActionsTouch(this, rootView, isFirstEnter, rawYDelta, lastPositionY, isScrollToHide, view, event)
                }
                rv_group_actions.setOnTouchListener { view, event ->
                    onGroupActionsTouch(this, rootView, isFirstEnter, rawYDelta, lastPositionY, isScrollToHide, view, event)
                }
                rv_marks_actions.setOnTouchListener { view, event ->
                    onBottomActionsTouch(rootView, isFirstEnter, rawYDelta, lastPositionY, isScrollToHide, view, event)
                }
            }

            // Counts launches for the rate dialog. Launch is raised only when it equals the back
            // count, so it stays at most one ahead. Back from the player raises the back count
            // while it is below launch.
            if (prefs.countSessionCameraLaunch == prefs.countSessionCameraBack) {
                prefs.countSessionCameraLaunch += 1
            }

            // The button shows the layout it switches to: with tiles on it shows the list icon,
            // otherwise the grid icon. onClick flips prefs.needTiles and the icon together.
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
            // Focus on the search field opens the search screen, and typed text is passed to
            // searchFragment.
            listenFocusChange()
            initPopupOfActionsCamera()
            initPopupOfActionsGroup()
            navigation?.let { it.showAnimatedView(true, this@MainActivity) }

            // Hides the bottom navigation while the soft keyboard is open and shows it again when
            // the keyboard closes, except on the screens skipped in updateNavigationVisibility.
            KeyboardVisibilityEvent.setEventListener(this@MainActivity) { isOpen ->
                updateNavigationVisibility(isOpen)
            }

            // Clears the launch intent's data URI, so later reads of this intent see none.
            intent.data = null
        } else {
            // Widget mode only wires the header back button to onBackPressed.
            iv_back?.setSafeOnClickListener { onBackPressed() }
        }
        // Runs in both modes: it publishes the permission list, sets tab visibility and updates
        // any open panel.
        updatePermissions()
        // Reads a JSON payload from the launch intent's data extra and opens intercoms with it.
        onMessageReceivedFirebase()
        // Subscribes to logout, socket error, update, mark, archive link, intercom and visitor
        // events for the activity's lifetime.
        onMessageEventPusherAipix()
        MessagingService().mainServices?.createNotificationChannel(App.instance, "intercom")

        registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // Starts the soft update flow now. onResume resumes the check, and onActivityResult
        // forwards results to this manager.
        appUpdatingManager = AppUpdatingManager(activity = this)
        appUpdatingManager.checkForSoftUpdateFlow()
    }

    // Lets the user drag the camera action panel by touching its list. With root height H and
    // panel height h, H − h is the raw y of the panel top when fully open. The first MOVE stores
    // the finger's offset from that top, later moves set bottomMargin so the panel follows the
    // finger, and UP expands or collapses it. Example: H 2000, h 600 and a first move at y 1500
    // give offset 100; a move to 1700 sets bottomMargin 1400 − 1700 + 100 = −200, so the panel
    // sits 200 px lower.
    private fun onCameraActionsTouch(
        activity: MainActivity,
        rootView: CoordinatorLayout,
        isFirstEnter: Ref.BooleanRef,
        rawYDelta: Ref.IntRef,
        lastPositionY: Ref.IntRef,
        isScrollToHide: Ref.BooleanRef,
        view: View,
        event: MotionEvent
    ): Boolean {
        // Marks an animation in progress on every event, so background taps are ignored during the
        // drag. A handler clears it 200 ms after release.
        activity.isAnimationShow = true
        val rootHeight = rootView.height
        // Raw y at which the panel top sits when fully open: root height minus panel height.
        val bottomActionViewHeight = rootHeight - activity.findViewById<FrameLayout>(R.id.view_bottom_actions).height
        val rawMotionEventY = event.rawY.toInt()

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The first MOVE of a drag only records the offset, so the panel does not jump to
                // put its top under the finger.
                if (isFirstEnter.element) {
                    rawYDelta.element = rawMotionEventY - bottomActionViewHeight
                    isFirstEnter.element = false
                } else {
                    val lParams = activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams

                    // The panel follows the finger only between the open position and 18 dp below
                    // the root's height. The margin is negative by how far the finger has moved
                    // below its start.
                    if (rawMotionEventY >= rawYDelta.element + bottomActionViewHeight && rawMotionEventY <= rootHeight + toPx(18)) {
                        lParams.bottomMargin = bottomActionViewHeight - rawMotionEventY + rawYDelta.element
                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams = lParams
                        // Direction is updated only when y changed, so repeated events at the same
                        // y keep the last direction. Moving down means a release will hide the
                        // panel.
                        if (lastPositionY.element != rawMotionEventY) {
                            isScrollToHide.element = rawMotionEventY > lastPositionY.element
                        }
                        lastPositionY.element = rawMotionEventY
                    }

                    // Dragging above the starting point pins the panel fully open instead of
                    // lifting it higher.
                    if (rawMotionEventY < bottomActionViewHeight + rawYDelta.element) {
                        lParams.bottomMargin = 0
                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams = lParams
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                val lParams = activity.findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams
                // A release inside the drag range settles the panel by the last direction: down
                // collapses it and hides the background 200 ms later, up expands it back from its
                // current margin.
                if (rawMotionEventY >= bottomActionViewHeight + rawYDelta.element && rawMotionEventY <= toPx(18) + rootHeight) {
                    if (isScrollToHide.element) {
                        Handler(Looper.getMainLooper())
                            .postDelayed({ hideCameraActionsPopupOnHideScroll(activity) }, 200)

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions)
                            .collapseVertical(initialMargin = lParams.bottomMargin)
                    } else {
                        // The panel stays open, so isPopupShow is set again before the expand
                        // starts.
                        activity.isPopupShow = true

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions)
                            .expandVertical(initialMargin = lParams.bottomMargin)
                    }
                }
                // A release more than 18 dp below the root's height collapses the panel and hides
                // it as well.
                if (rawMotionEventY > rootHeight + toPx(18)) {
                    Handler(Looper.getMainLooper())
                        .postDelayed({ hideCameraActionsPopupOnDrag(activity) }, 200)

                    activity.findViewById<FrameLayout>(R.id.view_bottom_actions)
                        .collapseVertical(initialMargin = lParams.bottomMargin)
                }
                // Clears isAnimationShow 200 ms after every release, whichever branch ran.
                Handler(Looper.getMainLooper())
                    .postDelayed({ clearCameraActionsAnimationShow(activity) }, 200)

                // Resets the state so the next drag records a new offset on its first MOVE.
                isFirstEnter.element = true
                // Returning false lets the list's own touch handling also receive the release.
                // Every other event returns true and is consumed here.
                return false
            }
        }

        return true
    }

    // Runs from a posted handler 200 ms after a downward release. The alive check keeps it from
    // changing the status bar of a finishing activity. It hides the background and marks the panel
    // closed.
    private fun hideCameraActionsPopupOnHideScroll(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            changeStatusBarByKey(activity, "KEY_HIDDEN")
        }
        activity.findViewById<View?>(R.id.view_bg_for_bottom_sheet)?.let { view ->
            view.isGone(true)
        }
        activity.isPopupShow = false
    }

    // Same steps as the scroll-hide callback, used when the release goes past the bottom edge.
    private fun hideCameraActionsPopupOnDrag(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            changeStatusBarByKey(activity, "KEY_HIDDEN")
        }
        activity.findViewById<View?>(R.id.view_bg_for_bottom_sheet)?.let { view ->
            view.isGone(true)
        }
        activity.isPopupShow = false
    }

    // Posted 200 ms after each release, so background taps are accepted again.
    private fun clearCameraActionsAnimationShow(activity: MainActivity) {
        activity.isAnimationShow = false
    }

    /**
     * Same drag logic as onCameraActionsTouch, applied to view_bottom_actions_group.
     */
    private fun onGroupActionsTouch(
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
        // The open-position y is computed from view_bottom_actions_group, so the offset math uses
        // the group panel's own height.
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
                            .postDelayed({ hideGroupActionsPopupOnHideScroll(activity) }, 200)

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group)
                            .collapseVertical(initialMargin = lParams.bottomMargin)
                    } else {
                        activity.isPopupShow = true

                        activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group)
                            .expandVertical(initialMargin = lParams.bottomMargin)
                    }
                }
                // A release past the edge goes to hideBottomSheetAndStatusBar, which does the same
                // work as the camera panel's drag-hide callback.
                if (rawMotionEventY > rootHeight + toPx(18)) {
                    Handler(Looper.getMainLooper())
                        .postDelayed({ hideBottomSheetAndStatusBar() }, 200)

                    activity.findViewById<FrameLayout>(R.id.view_bottom_actions_group)
                        .collapseVertical(initialMargin = lParams.bottomMargin)
                }
                Handler(Looper.getMainLooper())
                    .postDelayed({ clearAnimationShow() }, 200)

                isFirstEnter.element = true
                return false
            }
        }

        return true
    }

    // Posted 200 ms after a downward release of the group panel. It resets the status bar, hides
    // the background and marks the panel closed.
    private fun hideGroupActionsPopupOnHideScroll(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            changeStatusBarByKey(activity, "KEY_HIDDEN")
        }
        activity.findViewById<View?>(R.id.view_bg_for_bottom_sheet)?.let { view ->
            view.isGone(true)
        }
        activity.isPopupShow = false
    }

    // Runs after the group panel is dragged past the bottom edge. The alive check matters because
    // it runs from a delayed handler.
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
        isAnimationShow = true
        val heightPlayer = view_main_coordinator.height
        // Raw y of the mark panel's top when fully open, measured the same way as for the camera
        // panel.
        val heightActionsZero =
            heightPlayer - findViewById<LinearLayout>(R.id.view_bottom_actions_marks).height
        val yValue = e.rawY.toInt()
        // action and ACTION_MASK strips the pointer index and gives the same value as
        // actionMasked. DOWN is listed but does nothing, so it reaches the return true below.
        when (e.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> if (isFirstEnter.element) {
                yDelta.element = (yValue - heightActionsZero)
                isFirstEnter.element = false
            } else {
                val layoutParams =
                    findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams as CoordinatorLayout.LayoutParams
                // Example: root 1800 and panel 500 put the open top at 1300. A first move at 1350
                // gives offset 50, and y 1550 then sets bottomMargin 1300 − 1550 + 50 = −200.
                if (yValue >= heightActionsZero + yDelta.element && yValue <= (heightPlayer + 18.toPx())
                ) {
                    layoutParams.bottomMargin =
                        heightActionsZero - yValue + yDelta.element

                    findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams = layoutParams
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
                // More than 18 dp past the root's height the panel collapses whatever the drag
                // direction.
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
                // The three lists share these holders, so resetting isFirstEnter here makes a
                // later drag on any of them start fresh.
                isFirstEnter.element = true
                return false
            }
        }
        return true
    }

    // Posted 200 ms after a downward release of the mark panel. It resets the status bar and
    // background and marks the panel closed.
    private fun hidePopupOnHideScroll() {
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

    // Hides the bottom navigation while the keyboard is open. The listed screens are skipped, and
    // the bar is not changed while one of them is in the container.
    private fun updateNavigationVisibility(isMenuGone: Boolean) {
        val fragment = supportFragmentManager.findFragmentById(containerID)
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

    // Handles the intent stored by onCreate or onNewIntent once. Outside widget mode at most one
    // of the branches below runs, in this priority: missed call, screenshot notification, restored
    // screenshot screen, language change, visitor code.
    override fun onResume() {
        super.onResume()
        appUpdatingManager.resumeUpdateCheck()
        if (isWidgetScreen) {
            // Widget mode keeps the bottom navigation hidden on every resume.
            findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
        } else {
            missedCallCameraId = currentIntent?.getStringExtra("INTERCOM_CAMERA_ID")
            missedCallDate = currentIntent?.getStringExtra("INTERCOM_PUSH_TIME")
            val codeVisitorId = currentIntent?.getStringExtra("INTERCOM_CODE_VISITOR_ID")

            if (!missedCallCameraId.isNullOrEmpty()) {
                // Example: INTERCOM_CAMERA_ID "12" with camera 12 in the second slot of a group
                // opens that group's list at index 1. Before camerasAll holds camera 12, the call
                // is only flagged with needShowMissedCall.
                val pair = getChildCamerasForShowFromId(missedCallCameraId!!)
                if (pair != null) {
                    showMissedCallCamera(pair)
                } else {
                    needShowMissedCall = true
                }
            } else if (currentIntent?.getBooleanExtra("IS_FROM_NOTIFICATION", false) == true) {
                // Selects the extra tab first, then pushes the screenshot screen on top of it.
                findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_extra
                router.navigateTo("SCREEN_SCREENSHOT")
            } else if (prefs.restoreScreenshot) {
                findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_extra
                router.navigateTo("SCREEN_SCREENSHOT")
            } else if (currentIntent?.getBooleanExtra("CHANGE_LANGUAGE", false) == true) {
                findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_extra
                router.navigateTo("SCREEN_SETTINGS")
            } else if (codeVisitorId != null) {
                // A visitor code id from the push opens intercoms with a PushCodeVisitor that
                // wraps it.
                openIntercomFragment(PushCodeVisitor(codeVisitorId))
            }
        }

        // Runs in both modes: a contract id in the intent is stored in addedContractId.
        val addingContractId = currentIntent?.getStringExtra("CONTRACT_ID_EXTRA")
        if (addingContractId != null) {
            addedContractId = addingContractId
        }

        SingletonErrorHandler.instance.doOnError()
        // The user is fetched again on every resume.
        presenter.getUser(this)
        // Dropped so the same extras do not act again on the next resume.
        currentIntent = null
    }

    // Only stores the new intent. onResume, which runs after it, acts on its extras.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        currentIntent = intent
    }

    // On return from the stopped state, the player screen restarts its stream: live mode fetches
    // the stream again, and archive mode resumes from the saved cursor if there is one. Then all
    // lists are marked for reload.
    override fun onRestart() {
        super.onRestart()

        val fragment = supportFragmentManager.findFragmentById(containerID)
        if (fragment is PlayerFragment) {
            if (PlayerFragment.isLive()) {
                fragment.getStream()
            } else {
                val range = fragment.currentDateCursor
                if (range != null) {
                    fragment.startHandlerAndChangeDateArchive(range)
                }
            }
            // Resumes playback whichever mode restarted the stream.
            fragment.exoPlayer?.playWhenReady = true
        } else if (fragment is AddVisitorFragment) {
            fragment.reloadScreen()
        }

        updateAllListsAfterRestartApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        appUpdatingManager.onActivityResult(requestCode, resultCode, data)
    }

    // Called when the network returns. It marks all lists for reload and refreshes the open
    // visitor, intercoms or events screen directly.
    fun updateAllListsAfterNetworkAppear() {
        updateAllListsAfterRestartApp()
        val fragment = supportFragmentManager.findFragmentById(containerID)
        if (fragment is AddVisitorFragment) {
            fragment.reloadScreen()
        } else if (fragment is IntercomsFragment) {
            fragment.refreshFragments()
        } else if (fragment is EventsFragment) {
            fragment.refreshFragments()
        }
    }

    // Sets all six push flags so each screen reloads when next shown. The cameras list is reloaded
    // right away only when camerasFragment is attached.
    private fun updateAllListsAfterRestartApp() {
        hasFavoriteCamerasPushes = true
        hasAllCamerasPushes = true
        hasGroupCamerasPushes = true
        if (camerasFragment?.isAdded == true) {
            camerasFragment?.getAllCameras()
        }
        hasIntercomPushes = true
        hasVisitorsPushes = true
        hasVisitHistoryPushes = true
    }

    // Forwarded from the zoom controller. Only the player screen reacts, by toggling its
    // navigation views.
    override fun onShowCameraController() {
        val fragment = supportFragmentManager.findFragmentById(containerID)
        if (fragment is PlayerFragment) {
            fragment.showHideNavigationViews()
        }
    }

    // Uses only the launch intent, not intents that arrive later through onNewIntent. A data extra
    // holding JSON is parsed with Gson into a PushCodeVisitor, which opens the intercoms screen.
    private fun onMessageReceivedFirebase() {
        if (intent.extras != null) {
            val gson = GsonBuilder().create()
            val json = intent.extras?.getString("data")
            if (json != null)
                openIntercomFragment(gson.fromJson(json.toString(), PushCodeVisitor::class.java))
        }
    }
    //endregion

    fun showHideErrorScreen(show: String) {
        // Example: ERROR_TYPE_CONNECTION hides the main layout and shows the no-connection image
        // and texts without an action button. Only the force-update type shows the button, which
        // calls openAppGooglePlay.
        errorType = show

        when (show) {
            "ERROR_TYPE_TECHNICAL" -> {
                findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)

                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_technical_work_in_progress)

                findViewById<LocalizedTextView>(R.id.tvTitleError).text = getStringForLayoutByKey("technical_error_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text = getStringForLayoutByKey("error_try_later")

            }
            "ERROR_TYPE_CONNECTION" -> {
                findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)

                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_internet_is_not_available)

                findViewById<LocalizedTextView>(R.id.tvTitleError).text = getStringForLayoutByKey("no_connection_error_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text = getStringForLayoutByKey("error_try_later")

            }
            "ERROR_TYPE_FORCE_UPDATE" -> {
                findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(false)

                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_error_force_update)

                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.setSafeOnClickListener {
                    openAppGooglePlay(this)
                }

                findViewById<LocalizedTextView>(R.id.tvTitleError).text = getStringForLayoutByKey("update_app_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text = getStringForLayoutByKey("update_app_subtitle")

            }
            else -> {
                // The force-update screen stays until the app is updated
                if (findViewById<LocalizedTextView>(R.id.tvTitleError).text != getStringForLayoutByKey("update_app_title")) {
                    findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(true)
                    findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)
                    findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(false)
                }
            }
        }
    }

    fun createGroup(name: String) {
        presenter.createGroup(name, this)
    }

    // Goes back first and refreshes groups one second later, once the back navigation has run, so
    // updateGroups checks the screen shown after back rather than the chooser.
    fun updateGroupsAfterChoose(labelSyncOrAsync: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            updateGroups(labelSyncOrAsync)
        }, 1000)
        onBackPressed()
    }

    // Refreshes group lists after a presenter call. On the cameras screen, create, delete and an
    // unknown action with the sync label reload all groups, while put-in-group and rename replace
    // only the changed group. On any other screen, the kept camerasFragment reloads its groups
    // whatever the label.
    override fun updateGroups(labelSyncOrAsync: String?, action: String, data: VideocontrolChildCamera?) {
        showToast(getStringForLayoutByKey("groups_updated"))
        val fr = supportFragmentManager.findFragmentById(containerID)
        if (fr is CamerasFragment) {
            when (action) {
                "ACTION_CREATE_GROUP" -> {
                    fr.setGroupListAdapterToNull()
                    fr.getGroups()
                }
                "ACTION_PUT_IN_GROUP" -> {
                    // Finds the changed group by id in camerasGroups. If the group tab's adapter
                    // has no list yet, only camerasGroups is updated; otherwise updateExistedGroup
                    // also updates the adapter.
                    val camGroups = camerasGroups.value
                    if (camGroups != null) {
                        for (i in camGroups.indices){
                            if (camGroups[i].id == data?.id) {
                                val groupAdapter = fr.fragmentGroup?.parentAdapter?.currentList()
                                if (groupAdapter == null) {
                                    camGroups[i] = data!!
                                    camerasGroups.onNext(camGroups)
                                } else {
                                    updateExistedGroup(i, data!!)
                                }
                            }
                        }
                    }
                }
                "ACTION_RENAME_GROUP" -> {
                    // Rename follows the same steps as put-in-group.
                    val camGroups = camerasGroups.value
                    if (camGroups != null) {
                        for (i in camGroups.indices){
                            if (camGroups[i].id == data?.id) {
                                val groupAdapter = fr.fragmentGroup?.parentAdapter?.currentList()
                                if (groupAdapter == null) {
                                    camGroups[i] = data!!
                                    camerasGroups.onNext(camGroups)
                                } else {
                                    updateExistedGroup(i, data!!)
                                }
                            }
                        }
                    }
                }
                "ACTION_DELETE_GROUP" -> {
                    fr.setGroupListAdapterToNull()
                    fr.getGroups()
                }
                else -> {
                    if (labelSyncOrAsync == "sync") {
                        fr.setGroupListAdapterToNull()
                        fr.getGroups()
                    }
                }
            }
        } else if (fr is SearchFragment && labelSyncOrAsync == "sync") {
            camerasFragment?.setGroupListAdapterToNull()
            camerasFragment?.getGroups()
        } else {
            camerasFragment?.setGroupListAdapterToNull()
            camerasFragment?.getGroups()
        }
    }

    // Replaces the group at index in the adapter's current list, publishes that list to
    // camerasGroups, resubmits it, redraws the one row and clears the saved scroll state. The
    // index comes from camerasGroups, so both lists are expected in the same order. An index
    // outside the adapter list throws, and the catch skips the remaining steps.
    private fun updateExistedGroup(index: Int, changedData: VideocontrolChildCamera) {
        val groupAdapter: ArrayList<VideocontrolChildCamera> =
            camerasFragment?.fragmentGroup?.parentAdapter?.currentList() ?: arrayListOf()
        try {
            groupAdapter[index] = changedData
            camerasGroups.onNext(groupAdapter)
            camerasFragment?.fragmentGroup?.parentAdapter?.submitList(groupAdapter)
            camerasFragment?.fragmentGroup?.parentAdapter?.notifyItemChanged(index)
            resetSavedState()
        } catch (e: Exception) {
        }
    }

    // Refreshes widgets before leaving. CLEAR_TASK with NEW_TASK starts the splash screen in a new
    // task with no activities behind it, and finish ends this one.
    override fun logoutResult() {
        ViewUtils.updateWidgets(this)
        startActivity(
            Intent(this, SplashScreenActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        finish()
    }

    private fun onMessageEventPusherAipix() {
        // A logout push logs the user out through the presenter and shows the push subject as a
        // toast, or empty text when there is none.
        logoutEvent.observe(this) { event: LogoutEvent ->
            presenter.logout(this)
            showToast(event.subject ?: "", this)
        }

        // A socket error asks the presenter for a new socket URL.
        socketErrorEvent.observe(this) {
            presenter.getSocketUrl()
        }

        updatedMainEvents.observe(this) { event: UpdateEvent ->
            val fragment = this.supportFragmentManager.findFragmentById(this.containerID)
            // Permission changes reload the user and statistics. An open player fetches its camera
            // again two seconds later.
            if (event.type.equals("permissions_updated", true)) {
                presenter.getUser(this)
                presenter.getStatics(this)
                if (fragment is PlayerFragment) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        fragment.getCamera(fragment.cameraId)
                    }, 2000)
                }
            } else if (event.type.equals("cameras_updated", true)) {
                hasFavoriteCamerasPushes = true
                hasAllCamerasPushes      = true
                hasGroupCamerasPushes    = true
                // The visible cameras screen is reloaded directly. Otherwise the kept
                // camerasFragment is reloaded in the background when it is added; the flags above
                // reload it when shown.
                if (fragment is CamerasFragment) {
                    fragment.setFavoriteAdaptersToNull()
                    fragment.setAllListAdapterToNull()
                    fragment.setGroupListAdapterToNull()
                    fragment.getAllCameras()
                } else {
                    camerasFragment?.setFavoriteAdaptersToNull()
                    camerasFragment?.setAllListAdapterToNull()
                    camerasFragment?.setGroupListAdapterToNull()
                    if (camerasFragment?.isAdded == true) camerasFragment?.getAllCameras()
                    // For an open player, a push whose detached list names the played camera shows
                    // a notice and closes the player two seconds later; otherwise the camera is
                    // fetched again. A push without detached ids leaves the player alone.
                    if (fragment is PlayerFragment && event.info != null) {
                        if (event.info?.detached?.isNotEmpty() == true) {
                            if (event.info?.detached!!.contains(fragment.cameraId)) {
                                showToast(getStringForLayoutByKey("camera_not_available"))
                                Handler(Looper.getMainLooper()).postDelayed({
                                    finishPlayer()
                                }, 2000)
                            } else {
                                fragment.getCamera(fragment.cameraId)
                            }
                        }
                    }
                }
            } else if (event.type.equals("groups_updated", true) ||
                    event.type.equals("camera_groups_synced", true)) {
                // Group pushes mark the group list stale and call updateGroups with its default
                // arguments.
                hasGroupCamerasPushes = true
                updateGroups()
            }
        }

        // The plural types only reload the archive slider around now, and only when the archive
        // screen is open. Every other type, such as mark_created, mark_updated or mark_deleted,
        // goes to handleMarkUpdate.
        updatedMarkEvents.observe(this){ event ->
            if(event.type.equals("marks_updated", true) || event.type.equals("marks_deleted", true)){
                if(this.supportFragmentManager.findFragmentById(this.containerID) is ArchiveFragment){
                    (this.supportFragmentManager.findFragmentById(this.containerID) as ArchiveFragment).getArchiveSliderData(LocalDateTime.now())
                }
            } else handleMarkUpdate(this, event)
        }

        dataUrlArchiveEvent.observe(this) { logAndPassDownloadLink(this, it) }

        // Cancel events go to handleIntercomCancel and stream errors to handleIntercomError. The
        // disposable is kept for onDestroy.
        intercomEventDisposable = intercomEvent.obsIO().subscribe({ handleIntercomCancel(this, it) }) { handleIntercomError(this, it) }

        intercomPushEvent.observe(this) { handleIntercomPush(this, it) }

        // Intercom, visitor and visit-history socket pushes are passed to the open intercoms
        // screen or recorded as flags.
        intercomSocketEvent.observe(this) { handleIntercomSocketEvent(this, it) }

        visitorSocketEvent.observe(this) { handleVisitorSocketEvent(this, it) }

        visitHistorySocketEvent.observe(this) { handleVisitHistorySocketEvent(this, it) }
    }

    // Closes the player if it is still the open screen.
    private fun finishPlayer() {
        if (supportFragmentManager.findFragmentById(containerID) is PlayerFragment) backIfAlive(this)
    }

    // p must be a PlayerFragment, because the cast throws for any other fragment. When the
    // activity is alive, the stream event filter is reset to show all with the localized label,
    // and the player's more panel and marks list are rebuilt.
    private fun resetPlayerDisplayAll(
        activity: MainActivity,
        p: Fragment
    ) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            prefs.streamShowedEvents = listOf(
                prefs.EVENTS_SHOW_ALL to LocalData.getStringForLayoutByKey("display_all")
            )
            (p as PlayerFragment).initBottomViewMore()
            p.initEventsMarksAdapter()
        }
    }

    // Goes back only while the activity is alive, since it is called from delayed handlers.
    private fun backIfAlive(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing)
            activity.onBackPressed()
    }

    // Handle mark update, created, or deleted push notifications.
    private fun handleMarkUpdate(activity: MainActivity, mark: UpdateEventMark) {
        // Steps: a push without a mark only refreshes or invalidates the events list, and echoes
        // of the user's own edits are dropped. Then an open player reloads its marks when the mark
        // is in view, and the kept lists are patched in place when the sort order allows or
        // flagged for reload.
        var fromFragment =
            supportFragmentManager.findFragmentById(containerID)
        // With no mark to apply, the open events screen refreshes its marks tab. Otherwise the
        // caches are invalidated and eventsFragment is dropped.
        if (mark.mark == null) {
            if (fromFragment is EventsFragment) {
                fromFragment.fragmentCustom?.onRefresh()
            } else {
                canGetSavedCameraEventsCustom = false
                needLoadEventCustomAfterChangeSort = true
                eventsFragment = null
            }
            return
        }
        // A push for the last updated or deleted mark is consumed once and ignored.
        if (mark.mark != null && lastUpdatedMarkId != null &&
            mark.mark!!.id == lastUpdatedMarkId) {
            lastUpdatedMarkId = null
            return
        }
        if (mark.mark != null && lastDeletedMarkId != null && mark.mark!!.id == lastDeletedMarkId) {
            lastDeletedMarkId = null
            return
        }
        // The player reloads its marks only if it shows marks, the user has an events permission,
        // and the mark's start lies strictly between the timeline's left and right edges.
        mark.mark?.fromLocal?.let {
            val c = it.setCalendarByDateServer()
            val leftTimelineCalendar = findViewById<TimelineView>(R.id.timeLine)?.getLeftTimelineCalendar()
            val rightTimelineCalendar = findViewById<TimelineView>(R.id.timeLine)?.getRightTimelineCalendar()

            if (fromFragment is PlayerFragment) {
                fromFragment.let { fromFragment ->
                    if (fromFragment.hasMarksToShow
                        && hasPermissionsEvents
                        && leftTimelineCalendar != null && rightTimelineCalendar != null
                        && c.after(leftTimelineCalendar) && rightTimelineCalendar.after(c)
                    ) {
                        fromFragment.getMarks()
                    }
                }
            }
        }
        // Attaches the full camera object found by id in camerasListAll, so the code below can
        // read the camera's id and name from the mark.
        camerasListAll.value?.let { cameras ->
            for (camera in cameras) {
                if (camera.id == (mark.mark?.camera_id ?: "")) {
                    mark.mark?.camera = camera
                    break
                }
            }
        }
        if (mark.type.equals("mark_updated", true)) {

            // An updated mark's preview is saved through the presenter when the mark has both a
            // camera and a start.
            mark.mark?.camera?.id
                ?.let { cameraId ->
                    mark.mark?.from
                        ?.let {
                            presenter.saveMarkPreviewFromPush(
                                cameraId.toString(), it,
                                this
                            )
                        }
                }
            // With created_at or camera_name sort, the mark is replaced at its current index in
            // listAllEventsCustom, and in listCameraEventsCustom when it belongs to the saved
            // camera; the events screen refreshes and the method returns. With from or title sort
            // nothing is replaced and the code below flags a reload. Any other sort ends here with
            // no change.
            when (prefs.chosenSortMarks) {
                "created_at", "camera_name" -> {
                    var indexChange = 0
                    var isCameraTheSame = false
                    for (event in listAllEventsCustom) {
                        if (event.id == mark.mark?.id) {
                            mark.mark?.let {
                                listAllEventsCustom[indexChange] = it
                            }
                            break
                        } else {
                            indexChange++
                        }
                    }
                    if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                        isCameraTheSame = true
                    }
                    if (isCameraTheSame) {
                        indexChange = 0
                        for (event in listCameraEventsCustom) {
                            if (event.id == mark.mark?.id) {
                                mark.mark?.let {
                                    listCameraEventsCustom[indexChange] = it
                                }
                                break
                            } else {
                                indexChange++
                            }
                        }
                    }
                    if (fromFragment is EventsFragment) {
                        fromFragment.fragmentCustom?.onRefresh()
                    }
                    return
                }
                "from", "title" -> {
                }
                else -> {
                    return
                }
            }

            // On the events screen only the camera cache is invalidated. Elsewhere the full custom
            // list is also flagged for reload.
            if (fromFragment is EventsFragment) {
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    canGetSavedCameraEventsCustom = false
                }
            } else {
                var isCameraTheSame = false
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    isCameraTheSame = true
                }
                if (isCameraTheSame) {
                    canGetSavedCameraEventsCustom = false
                }
                needLoadEventCustomAfterChangeSort = true
            }
        } else if (mark.type.equals("mark_created", true)) {
            // On the events screen, a new mark that passes the camera filter and is not yet listed
            // is inserted at its sorted place. Example: with 20 loaded marks and an index of 20
            // (after the last one), the mark is inserted only when nextLoadPageMarks equals
            // currentLoadPageMarks; otherwise it is left out.
            if (fromFragment is EventsFragment) {
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    canGetSavedCameraEventsCustom = false
                }
                if (mark.mark != null && isCreateMarkFromPushGetsIntoAllMarksList(mark.mark!!)
                ) {
                    val startIndex = getInsertedIndexForCreateEventCustomPush(
                        mark.mark!!,
                        listAllEventsCustom
                    )
                    if (startIndex <= listAllEventsCustom.lastIndex || nextLoadPageMarks == currentLoadPageMarks) {
                        mark.mark?.camera?.id?.let { cameraId ->
                            mark.mark?.from?.let {
                                presenter.saveMarkPreviewFromPush(
                                    cameraId.toString(), it,
                                    this
                                )
                            }
                        }
                        // Counts the insert in the net push change.
                        pushCreateDeleteCounter++
                        listAllEventsCustom.add(startIndex, mark.mark!!)
                    }
                }
            } else {
                // Away from the events screen, an empty list takes the mark directly. A non-empty
                // list is only flagged for reload when the mark would land inside it, or when the
                // page counters are equal.
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    canGetSavedCameraEventsCustom = false
                }
                if (mark.mark != null && isCreateMarkFromPushGetsIntoAllMarksList(mark.mark!!)
                ) {
                    if (listAllEventsCustom.isEmpty()) {
                        listAllEventsCustom.add(mark.mark!!)
                    } else {
                        val startIndex = getInsertedIndexForCreateEventCustomPush(
                            mark.mark!!,
                            listAllEventsCustom
                        )
                        if (startIndex <= listAllEventsCustom.lastIndex || nextLoadPageMarks == currentLoadPageMarks) {
                            needLoadEventCustomAfterChangeSort = true
                        }
                    }
                }
                eventsFragment = null
            }
        } else if (mark.type.equals("mark_deleted", true)) {
            // The first loop only invalidates the camera cache. return@forEach ends just the
            // current element's lambda, so the scan continues to the end.
            if (fromFragment is EventsFragment) {
                listCameraEventsCustom.forEach { event ->
                    if (event.id == mark.mark?.id) {
                        if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                            canGetSavedCameraEventsCustom = false
                        }
                        return@forEach
                    }
                }
                var indexDelete = 0
                for (event in listAllEventsCustom) {
                    if (event.id == mark.mark?.id) {
                        // Returning right after removeAt leaves the for loop before its iterator
                        // advances; continuing after removing from an ArrayList during iteration
                        // throws ConcurrentModificationException.
                        pushCreateDeleteCounter--
                        listAllEventsCustom.removeAt(indexDelete)
                        return
                    } else {
                        indexDelete++
                    }
                }
                return
            } else {
                // Away from the events screen, a deleted mark found in the kept list flags a
                // reload and drops eventsFragment. A mark of the saved camera found in its cache
                // invalidates that cache the same way.
                listAllEventsCustom.forEach { event ->
                    if (event.id == mark.mark?.id) {
                        needLoadEventCustomAfterChangeSort = true
                        eventsFragment = null
                        return@forEach
                    }
                }
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    listCameraEventsCustom.forEach { event ->
                        if (event.id == mark.mark?.id) {
                            canGetSavedCameraEventsCustom = false
                            eventsFragment = null
                            return@forEach
                        }
                    }
                }
                return
            }
        }
    }

    // Log and pass download link to PlayerFragment.
    private fun logAndPassDownloadLink(activity: MainActivity, event: DataUrlArchiveEvent) {
        logcat(LogPriority.DEBUG) { "onMessageEvent $event" }
        supportFragmentManager.findFragmentById(containerID)
            ?.let { f ->
                when (f) {
                    is PlayerFragment -> {
                        // Only the player screen takes the link; any other screen ignores it.
                        event.url?.let { f.passLinkToDownload(it) }
                    }
                }
            }
    }

    // Handle intercom cancel push notifications.
    @SuppressLint("CheckResult")
    private fun handleIntercomCancel(activity: MainActivity, it: IntercomEvent?) {
        logcat(LogPriority.DEBUG) {
            "onMessageEventPusherAipix MainActivity it.type = ${it?.type}"
        }
        logcat(LogPriority.DEBUG) {
            "onMessageEventPusherAipix it.data?.id = ${it?.data?.id}"
        }
        logcat(LogPriority.DEBUG) {
            "onMessageEventPusherAipix it!!.data.call_id = ${it!!.data.call_id}"
        }
        // For either cancel type, the call id, if present, is cancelled through the presenter, the
        // call flags in prefs are cleared and the call notification is closed.
        if (it != null && (it.type == "INTERCOM_CANCEL_OURSELF" || it.type == "intercom_cancel")) {
            it.data.call_id?.let { id -> presenter.cancelCall(id) }
            prefs.hasCall = false
            prefs.callAccepted = false
            MessagingService().mainServices?.closeNotification(activity)
            intercomEvent.unsubscribeOn(Schedulers.io())
        }
    }

    // Handle intercom error.
    @SuppressLint("CheckResult")
    private fun handleIntercomError(activity: MainActivity, it: Throwable) {
        intercomEvent.unsubscribeOn(Schedulers.io())
        it.printStackTrace()
        logcat(LogPriority.DEBUG) { "onMessageEventPusherAipix error = $it" }
    }

    // Handle intercom push notifications.
    private fun handleIntercomPush(activity: MainActivity, it: IntercomPushEvent) {
        // The add-intercom screen takes every intercom push. Elsewhere only a key-confirmed push
        // matters: it becomes an intercom.add socket event for the intercoms screen, or sets the
        // hasIntercomPushes flag on any other screen.
        when (val f = supportFragmentManager.findFragmentById(containerID)) {
            is AddIntercomFragment -> {
                f.addIntercomPush(it)
            }
            else -> {
                if ("intercom.key_confirmed".equals(it.push.type, true)) {
                    when (f) {
                        is IntercomsFragment -> {
                            f.intercomSocketPush(
                                IntercomSocketEvent(
                                    it.push.intercom,
                                    null,
                                    it.push.id,
                                    "intercom.add"
                                )
                            )
                        }
                        else -> {
                            hasIntercomPushes = true
                        }
                    }
                }
            }
        }
    }
    // Passes the push to the open intercoms screen; otherwise remembers it and refreshes cameras and widgets
    private fun handleIntercomSocketEvent(activity: MainActivity, message: IntercomSocketEvent) {
        val currentFragment = activity.supportFragmentManager.findFragmentById(activity.containerID)
        if (currentFragment is IntercomsFragment) currentFragment.intercomSocketPush(
            message)
        else {
            activity.hasIntercomPushes = true
            if (currentFragment is AddVisitorFragment) currentFragment.intercomSocketPush(
                message)

            // Posting cameras_updated sends the change through the main update observer above,
            // which reloads the camera lists.
            updatedMainEvents.postValue(UpdateEvent("cameras_updated"))

            // Example: intercom.delete with deleted_ids [4, 7] refreshes the widgets of intercoms
            // 4 and 7; intercom.update carrying intercom 3 refreshes [3]; any other type passes an
            // empty list.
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
            ViewUtils.updateChosenIntercomsWidgets(activity.applicationContext, ArrayList(ids))
        }
    }

    // Visitor pushes reach the intercoms screen directly, or are recorded in hasVisitorsPushes for
    // its next load.
    private fun handleVisitorSocketEvent(activity: MainActivity, message: VisitorSocketEvent) {
        val currentFragment = activity.supportFragmentManager.findFragmentById(activity.containerID)
        if (currentFragment is IntercomsFragment) currentFragment.visitorSocketPush(
            message)
        else
            activity.hasVisitorsPushes = true
    }

    // Visit history pushes reach the intercoms screen directly, or are recorded in
    // hasVisitHistoryPushes.
    private fun handleVisitHistorySocketEvent(activity: MainActivity, message: VisitHistorySocketEvent) {
        val currentFragment = activity.supportFragmentManager.findFragmentById(activity.containerID)
        if (currentFragment is IntercomsFragment) currentFragment.visitHistorySocketPush(
            message)
        else
            activity.hasVisitHistoryPushes = true
    }

    // A pushed mark goes into the list only when its camera passes the chosen-camera filter and no
    // mark with the same id is present, so repeated pushes for one mark insert it once.
    private fun isCreateMarkFromPushGetsIntoAllMarksList(eventMark: VideocontrolEvent): Boolean {
        val isCameraCheckedForMarks = isMarkFromPushGetsIntoFilter(
            eventMark)
        val isMarkInAllEventsList = this.listAllEventsCustom.any { it.id == eventMark.id }
        return isCameraCheckedForMarks && !isMarkInAllEventsList
    }

    // Returns true when no cameras are chosen or the JSON cannot be parsed; otherwise true only if
    // the mark's camera id is among the chosen camera ids. Example: chosen cameras 3 and 5 accept
    // a mark from camera 5 and reject one from camera 8.
    fun isMarkFromPushGetsIntoFilter(eventMark: VideocontrolEvent): Boolean {
        var rs = true
        try {
            val strCheckedCamerasSet =
                chosenCamerasMarks
            val setChosenCameras = Gson().fromJson(
                strCheckedCamerasSet,
                Array<VideocontrolCamera>::class.java).toMutableSet()
            if (setChosenCameras.isNotEmpty()) {
                val arrayCamerasChosenForShowIds = ArrayList<Int>()
                val arrayIds =
                    ArrayList<Int>()
                // Elements are the chosen cameras, stored whole by the choose-cameras screen; their
                // ids are compared with the mark's camera.
                for (camera in setChosenCameras) {
                    arrayIds.add(camera.id)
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
        // Returns the first index whose mark should follow the new one. With from or created_at,
        // the new mark goes before the first older mark, giving newest first. With title it goes
        // before the first greater title ignoring case, so after equal ones; with camera_name it
        // goes before the first greater or equal name. Any other key returns 0. Example: titles
        // Alpha, Delta and a new Beta give index 1.
        for (index in 0 until checkedArray.size) {
            val mark = checkedArray[index]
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

    // Builds or reuses the fragment for a screen key. Cameras and intercoms return their kept
    // instance, so data passed to a later intercoms navigation does not reach the existing
    // fragment. Events, search and the camera chooser are rebuilt on each call and also stored in
    // fields; an unknown key yields an empty Fragment.
    override fun createFragment(screenKey: String, data: Any?): Fragment {
        return when (screenKey) {
            "SCREEN_CAMERA" -> {

                // The layout toggle is shown for the cameras screen and hidden for search.
                findViewById<ImageView>(R.id.bt_camera_style_view).isGone(false)

                // A clear-top player return asks for a fresh cameras screen. The flag is reset
                // here, so only that one navigation rebuilds it.
                if (camerasFragment == null || needClearTopFlag) {
                    needClearTopFlag = false
                    camerasFragment = CamerasFragment()
                }
                return camerasFragment!!
            }

            "SCREEN_SUPPORT" -> SupportFragment()
            "SCREEN_INTERCOM" -> {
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
                // Events without data close the camera panel at once. Events for one camera list
                // lock the screen to portrait.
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
                // Opening extra closes the camera panel at once.
                this.showHideBottomSheet(false, null, true)
                ExtraFragment()
            }

            "SCREEN_PLAYER" -> {
                // The player follows the sensor orientation; back from it restores portrait.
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
                // The detail screen allows rotation and hides the bottom navigation and the error
                // view. Back from it restores portrait and shows the error view again when
                // errorType holds an error.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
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
            R.id.iv_delete_input -> {
                val edt = findViewById<LocalizedEditText>(R.id.edt_searching)
                // The clear icon first empties the text. With the text already empty it leaves the
                // current screen, except on the cameras screen, where it does nothing.
                if (edt.text.toString().isNotEmpty()) {
                    edt.text?.clear()
                    return
                } else if (supportFragmentManager.findFragmentById(containerID) !is CamerasFragment) {
                    this.onBackPressed()
                    hideKeyboard()
                }
                return
            }

            R.id.view_bg_for_bottom_sheet -> {
                // Taps are ignored while isAnimationShow is set; otherwise each visible panel is
                // closed with its animation.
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
                // Flips the tile preference, updates the icon, and asks the favorite, all and
                // group tabs to redraw as list or grid.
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
    fun openSessionFragment() {
        router.navigateTo("SCREEN_SESSION")
    }

    fun openChooseCamerasFragment(wrapper: CamerasAndGroupWrapper) {
        router.navigateTo("SCREEN_CHOOSE_CAMERA", wrapper)
    }

    // With both arguments, the camera list is stored and the events tab selected; the tab listener
    // then navigates with modelDataEvents. Without them the plain events list opens.
    fun openMarksFragment(position: Int? = null, listChild: ArrayList<VideocontrolCamera>? = null) {
        if (position != null && listChild != null) {
            modelDataEvents = CameraWithChildCamerasData(position, listChild)
            findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_events
        } else router.navigateTo("SCREEN_EVENTS")

    }

    fun openPasswordFragment() {
        router.navigateTo("SCREEN_CHANGE_PASSWORD")
    }

    // With data it navigates with that data and then selects the intercom tab, which runs the tab
    // listener as a tap would.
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

    fun openWidgetCameraFragment(data: Pair<VideocontrolCamera?, Boolean>) {
        router.navigateTo("SCREEN_WIDGET_CAMERA", data)
    }

    fun openWidgetSettingsFragment(data: Pair<ArrayList<VideocontrolIntercom>?, Boolean>) {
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

    // Records where the player was opened from, unless this is a clear-top open, so back can
    // return there. PlayerData bundles the list, position and optional mark.
    fun openPlayerFragment(
        list: ArrayList<VideocontrolCamera>,
        position: Int,
        mark: VideocontrolEvent? = null,
        needClearTopFlag: Boolean = false
    ) {
        if (!needClearTopFlag) {
            isFromMarksTab = findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId == R.id.nav_events
            isFromIntercom = supportFragmentManager.findFragmentById(containerID) is IntercomsFragment
        }
        this.needClearTopFlag = needClearTopFlag
        router.navigateTo("SCREEN_PLAYER", PlayerData(list, position, mark))
    }

    // Each tab press navigates: a press on the tab already checked goes back to that tab's root,
    // and other presses open it. Inside the listener isChecked still holds the old state, and
    // returning true marks the pressed item as selected.
    private fun setupNavigationMenu() {
        findViewById<BottomNavigationView>(R.id.navigation)?.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_cameras -> {
                    // Runs 50 ms later and acts only if the container then holds the cameras
                    // screen. It clears leftover search text and, outside widget mode, shows the
                    // search bar and navigation.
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
                    // A reselect with a kept camerasFragment returns to the cameras root;
                    // otherwise SCREEN_CAMERA is opened.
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
                                if (it.modelData == null && !isWidgetScreen) {
                                    findViewById<BottomNavigationView>(R.id.navigation)?.isGone(false)
                                }
                            }
                        }
                    }, 50)

                    when {
                        // A stored camera list takes priority and opens events for it. Otherwise a
                        // new tab press opens the list and a reselect goes back to it.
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
                    // Hides the search bar again 200 ms later, unless the cameras screen is
                    // showing by then.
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
            true
        }
        // The initial selection runs the listener, which opens the cameras screen.
        findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_cameras

        applyLanguageForMenu()
    }

    // Sets the four tab titles from localized strings. Returns early when the navigation view is
    // absent.
    private fun applyLanguageForMenu() {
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

    // Builds the permission names from the stored user data, empty when there is no user, and
    // publishes them to permissionsList. Tab visibility and any open panel are then updated from
    // the same list.
    override fun updatePermissions() {
        val list: ArrayList<String> = ArrayList()

        userStorage.userData?.run {
            this.permissions?.let { permissions ->
                list.addAll(ArrayList(permissions.map { it.name }))
            }
        }

        permissionsList.onNext(list)

        updateOpenedBottomSheet(list)
    }

    // The intercom tab is shown only with the intercom-index permission, and a missing list counts
    // as no permission. The result is returned so callers can pass it on.
    private fun hasIntercomPermissionToVisibleTab(): Boolean {
        val permissions = permissionsList.value?.contains("intercom-index") ?: false

        findViewById<BottomNavigationView>(R.id.navigation)
            .menu
            .findItem(R.id.nav_intercom)
            .isVisible = permissions

        return permissions
    }

    // The events tab is visible when any of the three event permissions is held.
    private fun checkEventsPermissionToVisibleTab() {
        hasPermissionsEvents =
            hasPermissionSystem || hasPermissionMarks || hasPermissionAnalyticCases

        findViewById<BottomNavigationView>(R.id.navigation)
            .menu
            .findItem(R.id.nav_events)
            .isVisible = hasPermissionsEvents
    }

    // Recomputes permission-dependent state, then adjusts the open screen. The player refreshes
    // its permissions, the cameras screen updates or closes its open panel, the events screen
    // rebuilds its tabs and updates or closes the mark panel, and intercom screens switch to the
    // extra tab when intercom access is gone. Any exception is printed and the rest is skipped.
    private fun updateOpenedBottomSheet(permissions: List<String>) {
        try {
            val canAttachInGroup = permissions.contains("groups-cameras-attach")
            val canDetachFromGroup = permissions.contains("groups-cameras-detach")
            val canRenameGroup = permissions.contains("groups-rename")
            val canDestroyGroup = permissions.contains("groups-destroy")

            permissions.contains("marks-store")
            val canEditMarkName = permissions.contains("marks-update")
            val canDeleteMark = permissions.contains("marks-destroy")

            hasPermissionSystem = permissions.contains("camera-events-index")
            hasPermissionMarks = permissions.contains("marks-index")
            hasPermissionAnalyticCases = permissions.contains("analytic-cases-index")

            checkEventsPermissionToVisibleTab()

            val hasIntercomPermission = hasIntercomPermissionToVisibleTab()

            val currentFragment = supportFragmentManager.findFragmentById(containerID)
            when (currentFragment) {
                is PlayerFragment -> {
                    currentFragment.updateUserPermissions()
                }
                is CamerasFragment -> {
                    when {
                        // Only the visible panel is updated. A group panel with no action left is
                        // closed instead of showing an empty list.
                        this.findViewById<FrameLayout>(R.id.view_bottom_actions).visibility == View.VISIBLE -> {
                            adapterActions?.updateActions(canAttachInGroup, canDetachFromGroup)
                        }
                        this.findViewById<FrameLayout>(R.id.view_bottom_actions_group).visibility == View.VISIBLE -> {
                            if (!canRenameGroup && !canAttachInGroup && !canDestroyGroup) {
                                showHideBottomSheetGroup(false)
                            } else {
                                adapterActionsGroup?.updateActions(canRenameGroup, canAttachInGroup, canDestroyGroup)
                            }
                        }
                    }

                }
                is EventsFragment -> {
                    currentFragment.setFragments()
                    // The mark panel closes when the marks permission is gone; otherwise its
                    // actions are recomputed for eventParent.
                    if (this.findViewById<LinearLayout>(R.id.view_bottom_actions_marks).visibility == View.VISIBLE
                        && !hasPermissionMarks
                    ) {
                        showHideBottomSheetMarks(false)
                    } else if (this.findViewById<LinearLayout>(R.id.view_bottom_actions_marks).visibility == View.VISIBLE) {
                        // The mark name can be edited unless the event starts before the camera's start date
                        val enabled = (eventParent?.camera != null
                                && eventParent?.from != null
                                && eventParent!!.camera!!.startAtLocal.setCalendarByDateServer()
                            .after(eventParent!!.fromLocal.setCalendarByDateServer()))
                                || eventParent?.camera == null
                                || eventParent?.from == null

                        logcat { "**MARk = ${eventParent?.type}" }

                        adapterMarksAction?.updateMarkName(
                            enabled,
                            eventParent?.can_delete ?: false,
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
                    // Without intercom permission, every intercom screen leaves for the extra tab.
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

    // The panel adapters report clicks to the click handlers below. Each list gets a fixed size
    // and a vertical linear layout.
    private fun initPopupOfActionsCamera() {
        adapterActions = ActionsCameraAdapter(this)
        adapterActions?.onClick = { onClickActionCameraItem(it) }
        this.findViewById<RecyclerView>(R.id.rv_camera_actions).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rv_camera_actions).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_camera_actions).adapter = adapterActions
    }

    private fun initPopupOfActionsGroup() {
        adapterActionsGroup = ActionsGroupAdapter(this)
        adapterActionsGroup?.onClick = { onClickActionGroupItem(it) }
        this.findViewById<RecyclerView>(R.id.rv_group_actions).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rv_group_actions).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_group_actions).adapter = adapterActionsGroup
    }

    private fun initMarksActionAdapter() {
        adapterMarksAction = ActionMarksAdapter(this)
        adapterMarksAction?.onClick = { onClickActionMarkItem(it) }
        this.findViewById<RecyclerView>(R.id.rv_marks_actions)?.setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rv_marks_actions)?.layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_marks_actions)?.adapter = adapterMarksAction
    }

    // Handles a tap on the camera panel by position, after hiding the panel at once without
    // animation. 0 renames, 1 toggles favorite, 2 is the group action when the adapter lists four
    // actions and the report otherwise, and 3 opens the report. Any exception, for example from a
    // !! on a missing camera, ends the action with no further steps.
    private fun onClickActionCameraItem(position: Int) {
        showHideBottomSheet(false, null, true)
        // Opens the report screen for the current camera with the stored issue list, and hides
        // search and navigation. Does nothing when no camera is set.
        val findReport = {
            camera?.let {
                CameraIssueWrapper(
                    localData.cameraIssues,
                    it.id.toString()
                ).also { wrapper -> router.navigateTo("SCREEN_BUG_REPORT", wrapper) }
                findViewById<View>(R.id.id_view_search)?.isGone(true)
                findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
            }
        }

        try {
            when (position) {
                0 -> showDialogRename()
                1 -> {
                    // A null favorite flag counts as not favorite.
                    if (camera?.is_favorite ?: false) {
                        presenter.deleteFavorite(camera!!.id.toString(), this@MainActivity)
                    } else {
                        presenter.createFavorite(camera!!.id.toString(), this@MainActivity)
                    }
                }
                2 -> {
                    if (this.adapterActions!!.list.size == 4) {
                        // In the all and favorite tabs the camera is moved by choosing a group,
                        // with the scroll state saved for the return. In the group tab it is
                        // removed from the group that was clicked.
                        if (!this.adapterActions!!.isGroupFragment) {
                            findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
                            findViewById<View>(R.id.id_view_search)?.isGone(true)
                            val groupList = camerasGroups.value!!
                            val wrapper = CameraGroupWrapper(groupList, this.camera!!.id.toString())
                            saveCamerasRecyclerState()
                            router.navigateTo("SCREEN_CHOOSE_GROUP", wrapper)
                        } else {
                            val currentFragment = supportFragmentManager.findFragmentById(containerID)
                            if (currentFragment is CamerasFragment) {
                                // Remove the selected camera from the clicked group
                                val fragmentGroup = currentFragment.fragmentGroup!!
                                // A missing clicked position falls back to the first group.
                                val clickedPosition = fragmentGroup.parentAdapter!!.currentClickedPosition ?: 0
                                val group = fragmentGroup.parentAdapter!!.currentList()[clickedPosition] as VideocontrolChildCamera
                                // Example: group cameras 2, 5 and 9 with camera 5 selected send
                                // ids 2 and 9 to putGroup along with the group's id and name.
                                val cameraIds = group.cameras!!
                                    .map { it.id }
                                    .filter { it != this.camera!!.id }
                                saveCamerasRecyclerState(needUpdateClickedPosition = true)
                                presenter.putGroup(group.id.toString(), group.name, cameraIds, this@MainActivity)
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

    // Saves the scroll state of the tab the camera panel was opened from, but only while the
    // cameras screen is in the container. In the group tab it can also put back the clicked
    // position from clickedParentPosition.
    private fun saveCamerasRecyclerState(
        needUpdateClickedPosition: Boolean = false,
        needSavePosition: Boolean = true
    ) {
        val currentFragment = supportFragmentManager.findFragmentById(containerID)

        if (currentFragment is CamerasFragment) {
            if (adapterActions?.isFavoriteFragment == true) {
                camerasFragment?.fragmentFavorite?.saveRecyclerState()
            } else if (adapterActions?.isGroupFragment == true) {
                camerasFragment?.fragmentGroup?.saveParentState(needSavePosition)
                if (needUpdateClickedPosition) {
                    currentFragment.fragmentGroup?.parentAdapter?.currentClickedPosition = clickedParentPosition
                }
            } else {
                camerasFragment?.fragmentAll?.saveParentState()
            }
        }
    }

    // Clears the saved scroll and group restore state once a group change has been applied.
    private fun resetSavedState() {
        savedRecyclerState = null
        needRestoreGroup = false
        clickedParentPosition = null
        clickedGroupId = null
    }

    /**
     * Handling and getting a response to the action on item click bottom sheet (BS)
     */
    private fun onClickActionGroupItem(name: String) {
        // Matches the clicked action by its localized title, so the adapter must emit the exact
        // strings for these keys. Rename opens the rename dialog, add opens the camera chooser for
        // this group, and delete saves state without position and asks the presenter to delete the
        // group.
        showHideBottomSheetGroup(false, null, true)
        try {
            when (name) {
                getStringForLayoutByKey("list_group_rename") -> {
                    showDialogRenameGroup()
                }
                getStringForLayoutByKey("list_group_add") -> {
                    saveCamerasRecyclerState(true)
                    findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
                    findViewById<View>(R.id.id_view_search)?.isGone(true)
                    openChooseCamerasFragment(
                        CamerasAndGroupWrapper(
                            camerasAll.value!!,
                            childCamera!!
                        )
                    )
                }
                getStringForLayoutByKey("screenshot_delete_mes") -> {
                    childCamera?.apply {
                        saveCamerasRecyclerState(needSavePosition = false)
                        presenter.deleteGroup(this.id, this@MainActivity)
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
        // Actions are matched by localized title. Goto opens the mark's camera live within its
        // group list, edit opens it at the mark when the mark has a start, and delete asks the
        // presenter. The events screen that was open when the action was chosen refreshes its
        // marks tab after the player dialog.
        showHideBottomSheetMarks(false, null, true)
        val fragment = supportFragmentManager.findFragmentById(containerID)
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
                getStringForLayoutByKey("list_marks_actions_delete"),
                getStringForLayoutByKey("delete_now") -> {
                    eventParent?.also {
                        presenter.deleteMark(it, this)
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    // Applies a local mark deletion only while the events screen is open. The id is kept in
    // lastDeletedMarkId so the matching push is ignored, the camera cache is invalidated, and the
    // mark is removed and the marks tab refreshed. The return right after removeAt stops the
    // forEach before it reads another element of the changed list.
    override fun updateFromDeleteMark(mark: VideocontrolEvent) {
        val currentFragment = supportFragmentManager.findFragmentById(containerID)
        if (currentFragment is EventsFragment) {
            lastDeletedMarkId = mark.id
            mark.camera_id?.let { cameraId ->
                if (cameraId == savedEventsCustomCameraId) {
                    canGetSavedCameraEventsCustom = false
                }
            }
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
        // Example: camerasAll holding group A with cameras 1 and 2 and group B with cameras 3 and
        // 4 returns B's list and index 1 for camera 4.
        camerasAll.value?.let { camerasAll ->
            camerasAll.forEach {
                it.cameras?.let { camerasChild ->
                    camerasChild.forEachIndexed { index, camera ->
                        if (camera.id == currentCamera.id) {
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
        // Returns null when the id is null or not found. The string must hold a decimal integer,
        // since toInt throws otherwise.
        cameraIdString?.let { cameraId ->
            camerasAll.value?.let { camerasAll ->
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
        return null
    }

    /**
     * Method for displaying a missed call
     * If the call was more than 31 seconds ago, the camera opens with an event starting at the call time
     */
    fun showMissedCallCamera(cameraL: Pair<ArrayList<VideocontrolCamera>, Int>? = null) {

        // Without an argument, the camera is looked up again from missedCallCameraId.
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
        // Rename uses the camera stored by showHideBottomSheet. The dialog's OK passes the new
        // name and the camera id to the presenter.
        val idCamera = (camera?.id.toString())
        val nameCamera = camera?.name ?: ""
        NewBaseInputDialogFragment().apply {
            title = this@MainActivity.getStringForLayoutByKey("renaming")
            text = nameCamera
            onOK = {
                this@MainActivity.presenter.renameCamera(idCamera, it, this@MainActivity)
            }
        }.show(supportFragmentManager, "redacting")
    }

    /**
     * Opening a dialog window with group renaming
     */
    private fun showDialogRenameGroup() {
        val idCamera = (childCamera?.id.toString())
        val nameCamera = (childCamera?.name ?: "")

        NewBaseInputDialogFragment().apply {
            title = this@MainActivity.getStringForLayoutByKey("renaming")
            text = nameCamera
            onOK = {
                saveCamerasRecyclerState(true)
                this@MainActivity.presenter.renameGroup(idCamera, it, this@MainActivity)
            }
        }.show(supportFragmentManager, "redacting")
    }

    /**
     * Shows the rate-app dialog when the camera launch and return counters
     * are multiples of SESSION_COUNTER, then resets these counters
     */
    fun upSessionForRateApp() {
        // Example: with neverAskRate false, countClickNotNow 2 and both counters multiples of
        // SESSION_COUNTER, the dialog shows. After the reset launch is 1 and back is 0, the same
        // one-ahead gap that onCreate's increment produces.
        if (!prefs.neverAskRate) {
            if (prefs.countClickNotNow < 4 &&
                prefs.countSessionCameraLaunch.mod(SESSION_COUNTER) == 0 &&
                prefs.countSessionCameraBack.mod(SESSION_COUNTER) == 0
            ) {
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
        // Yes calls openAppCctvGooglePlay. Write-us opens an email to the app address with a
        // localized subject.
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
                val fragment = supportFragmentManager.findFragmentById(containerID)
                if (isFocus && fragment !is SearchFragment) {
                    router.navigateTo("SCREEN_SEARCH")
                }
            } catch (e: Exception) {
                e.message
            }
        }
        findViewById<LocalizedEditText>(R.id.edt_searching).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit, including clearing, is passed to the last created searchFragment.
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
     * Display and hide the bottom sheet action (BS)
     */
    fun showHideBottomSheet(
        isNeedShow: Boolean,
        camera: VideocontrolCamera? = null,
        isNewWindow: Boolean = false
    ) {
        // A given camera becomes the panel's target, and the adapter's favorite state and group
        // actions are refreshed from permissionsList.
        camera?.let {
            this.camera = it
            adapterActions?.apply {
                isFavorite = it.is_favorite ?: false
                updateActions(
                    permissionsList.value?.contains("groups-cameras-attach") ?: false,
                    permissionsList.value?.contains("groups-cameras-detach") ?: false
                )
            }
        }
        when {
            // Three modes. Show animates the camera panel open. isNewWindow hides it at once
            // without animation, for when another screen opens. Otherwise it collapses with
            // animation and hides the background 200 ms later. isNeedShow true wins even when
            // isNewWindow is also true.
            isNeedShow -> {
                isAnimationShow = true
                Handler(Looper.getMainLooper()).postDelayed({
                    isAnimationShow = false
                }, 200)

                if (!isDestroyed && !isFinishing) {
                    changeStatusBarByKey(this, "KEY_EXPANDED")
                }
                findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)

                val params: CoordinatorLayout.LayoutParams =
                    findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams
                // The panel starts from a margin of minus its own height and is then expanded from
                // that margin to fully open.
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
                // INVISIBLE keeps the panel's layout space. onClick tests for VISIBLE, so a panel
                // hidden this way is not closed again by a background tap.
                findViewById<FrameLayout>(R.id.view_bottom_actions)?.visibility = View.INVISIBLE
            }
            !isNeedShow -> {
                isAnimationShow = true
                Handler(Looper.getMainLooper()).postDelayed({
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
    // Same three modes as showHideBottomSheet, for the group panel. A given group becomes
    // childCamera and sets the adapter's group id and its rename, attach and delete actions from
    // permissionsList.
    fun showHideBottomSheetGroup(
        isNeedShow: Boolean,
        childCamera: VideocontrolChildCamera? = null,
        isNewWindow: Boolean = false,
    ) {
        if (childCamera != null) {
            this.childCamera = childCamera
            this.adapterActionsGroup?.let {
                it.idGroup = childCamera.id
                it.updateActions(
                    hasPermissionsRenameGroup = permissionsList.value?.contains("groups-rename") ?: false,
                    hasPermissionsAttachCameraToGroup = permissionsList.value?.contains("groups-cameras-attach") ?: false,
                    hasPermissionsDeleteGroup = permissionsList.value?.contains("groups-destroy") ?: false
                )
            }
        }
        if (isNeedShow) {
            isAnimationShow = true
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
            }, 200)
            if (!isDestroyed && !isFinishing) {
                changeStatusBarByKey(this, "KEY_EXPANDED")
            }
            findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)
            val params =
                findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams as CoordinatorLayout.LayoutParams
            params.bottomMargin = -findViewById<FrameLayout>(R.id.view_bottom_actions_group).height
            findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams = params
            isPopupShow = true

            findViewById<FrameLayout>(R.id.view_bottom_actions_group)?.expandVertical(
                -findViewById<FrameLayout>(R.id.view_bottom_actions_group).height
            )
        } else {
            if (isNewWindow) {
                isAnimationShow = false
                isPopupShow = false
                if (!isDestroyed && !isFinishing) {
                    changeStatusBarByKey(this, "KEY_HIDDEN")
                }
                findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                findViewById<FrameLayout>(R.id.view_bottom_actions_group)?.visibility = View.INVISIBLE
            } else {
                isAnimationShow = true
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!isDestroyed && !isFinishing) {
                        changeStatusBarByKey(this, "KEY_HIDDEN")
                    }
                    findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                    isAnimationShow = false
                    isPopupShow = false
                }, 200)

                findViewById<FrameLayout>(R.id.view_bottom_actions_group)?.collapseVertical(0)
            }
        }
    }

    // Same three modes, for the mark panel. A given mark becomes eventParent and sets the panel
    // title and the adapter's edit and delete actions.
    fun showHideBottomSheetMarks(
        isNeedShow: Boolean,
        mark: VideocontrolEvent? = null,
        isNewWindow: Boolean = false,
    ) {
        if (mark != null) {
            this.eventParent = mark
            this.adapterMarksAction?.let { action ->

                // The mark counts as inactive when the dates are missing or the camera starts after the mark
                val isActiveLocal =
                    mark.camera?.startAtLocal?.isNotEmpty() != true || mark.from?.isNotEmpty() != true || setCalendarByDateServer(
                        mark.camera?.startAtLocal ?: ""
                    ).after(setCalendarByDateServer(mark.fromLocal))

                // When isActiveLocal is true, the title shows the inactive_mark text and the
                // message line is shown; otherwise the title shows the camera name, or a stub text
                // when the mark has no camera.
                findViewById<TextView>(R.id.mark_title)?.text = if (isActiveLocal) {
                    findViewById<LocalizedTextView>(R.id.mark_msg)?.isGone(false)
                    getStringForLayoutByKey("inactive_mark")
                } else {
                    findViewById<LocalizedTextView>(R.id.mark_msg)?.isGone(true)
                    mark.camera?.name ?: getStringForLayoutByKey("stub_camera")
                }
                action.logcat { "**MARk = ${mark.type}" }
                action.updateMarkName(
                    isActiveLocal,
                    mark.can_delete ?: false,
                    permissionsList.value?.contains("marks-update") ?: false,
                    permissionsList.value?.contains("marks-destroy") ?: false,
                    mark.type == "mark"
                )
            }
        }
        if (isNeedShow) {
            isAnimationShow = true
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
            }, 200)
            if (!isDestroyed && !isFinishing) {
                changeStatusBarByKey(this, "KEY_EXPANDED")
            }
            findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)
            val params =
                findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams as CoordinatorLayout.LayoutParams
            params.bottomMargin = -findViewById<LinearLayout>(R.id.view_bottom_actions_marks).height
            findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams = params
            isPopupShow = true

            findViewById<LinearLayout>(R.id.view_bottom_actions_marks)?.expandVertical(
                -findViewById<LinearLayout>(R.id.view_bottom_actions_marks).height
            )
        } else {
            if (isNewWindow) {
                isAnimationShow = false
                isPopupShow = false
                if (!isDestroyed && !isFinishing) {
                    changeStatusBarByKey(this, "KEY_HIDDEN")
                }
                findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                findViewById<LinearLayout>(R.id.view_bottom_actions_marks)?.visibility = View.INVISIBLE
            } else {
                isAnimationShow = true
                Handler(Looper.getMainLooper()).postDelayed({

                    if (!isDestroyed && !isFinishing) {
                        changeStatusBarByKey(this, "KEY_HIDDEN")
                    }
                    findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                    isAnimationShow = false
                    isPopupShow = false
                }, 200)

                findViewById<LinearLayout>(R.id.view_bottom_actions_marks)?.collapseVertical(0)
            }
        }
    }

    // Hides the keyboard when the user taps outside the focused text field
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only touches that start outside the focused field's visible rectangle clear focus and
        // hide the keyboard. The event always continues to super, so the tap still reaches its
        // target.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            val fragment = supportFragmentManager.findFragmentById(containerID)
            if (v is EditText && fragment !is PasswordFragment) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }
    // Closes the open popup of the current screen first; otherwise leaves the screen.
    override fun onBackPressed() {
        // The keyboard is hidden first. Each screen type then chooses between closing its own
        // popup, going back, and closing the task's activities with finishAffinity.
        try {
            hideKeyboard(this)
            isBackPressedFromEvents = false
            when (val fragment = supportFragmentManager.findFragmentById(containerID)) {
                is CamerasFragment -> {
                    // With a panel open and not animating, the camera panel closes when it is
                    // fully open and visible, otherwise the group panel closes. With no panel
                    // open, back closes this activity and those below it in the task.
                    if (isPopupShow) {
                        if (!isAnimationShow) {
                            val params = findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams
                            if (params.bottomMargin == 0 && findViewById<FrameLayout>(R.id.view_bottom_actions).visibility == View.VISIBLE)
                                showHideBottomSheet(false)
                            else showHideBottomSheetGroup(false)
                        }
                    } else finishAffinity()
                }
                is SearchFragment -> {
                    if (isPopupShow) {
                        if (!isAnimationShow) showHideBottomSheet(false)
                    } else {
                        // Search back clears the text if there is any, drops focus from the field,
                        // hides the clear icon and restores the layout toggle before leaving.
                        val edtText = findViewById<LocalizedEditText>(R.id.edt_searching).text.toString()
                        findViewById<ImageView>(R.id.bt_camera_style_view).isGone(false)
                        if (edtText.isNotEmpty()) findViewById<LocalizedEditText>(R.id.edt_searching).text?.clear() else {
                            findViewById<LocalizedEditText>(R.id.edt_searching).isEnabled = false
                            findViewById<LocalizedEditText>(R.id.edt_searching).isEnabled = true
                        }
                        findViewById<LocalizedEditText>(R.id.edt_searching).clearFocus()
                        findViewById<ImageView>(R.id.iv_delete_input)?.isGone(true)
                        super.onBackPressed()
                    }
                }
                is EventsFragment -> {
                    // A fully open mark panel closes first. An events screen opened for one camera
                    // list goes back and allows rotation again; the plain events tab closes the
                    // task's activities.
                    if (isPopupShow) {
                        if (!isAnimationShow) {
                            val params = findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams as CoordinatorLayout.LayoutParams
                            if (params.bottomMargin == 0 && findViewById<LinearLayout>(R.id.view_bottom_actions_marks).visibility == View.VISIBLE)
                                showHideBottomSheetMarks(false)
                        }
                    } else if (fragment.modelData != null) {
                        requestedOrientation = SCREEN_ORIENTATION_SENSOR
                        isBackPressedFromEvents = true
                        modelDataEvents = null
                        super.onBackPressed()
                    } else finishAffinity()
                }
                is FiltersAnalyticsFragment -> {
                    chosenTempType = ""
                    super.onBackPressed()
                }
                is ExtraFragment -> {
                    if (fragment.isPopupShow) fragment.setStateExtraBehavior(BottomSheetBehavior.STATE_HIDDEN) else finishAffinity()
                }
                is IntercomsFragment -> {
                    if (fragment.isPopupActionsShow) fragment.setStateBottomSheetActions(BottomSheetBehavior.STATE_HIDDEN) else finishAffinity()
                }
                is IntercomsSettingsFragment -> {
                    when {
                        fragment.isPopupTimeShow -> fragment.setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDateShow -> fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
                        else -> super.onBackPressed()
                    }
                }
                is VisitorCodeFragment -> {
                    backToIntercomFragment()
                }
                is AddVisitorFragment -> {
                    when {
                        fragment.isPopupTimePickerShow -> fragment.setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDatePickerShow -> fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupIntercomPickerShow -> fragment.setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_HIDDEN)
                        else -> super.onBackPressed()
                    }
                }
                is PlayerFragment -> {
                    // Player popups close one at a time in this order: more, speeds, quality,
                    // marks, download archive with its own pickers, date picker, time picker,
                    // create-mark view. Only when none is open does back leave the player.
                    isWidgetScreen = false
                    when {
                        fragment.isPopupMoreShow() -> fragment.setStateBehaviorMore(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupSpeedsShow() -> fragment.setStateBehaviorSpeeds(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupQualityShow() -> fragment.setStateBehaviorQuality(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupMarksShow() -> fragment.setStateBehaviorMarks(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDownloadArchiveShow() -> {
                            when {
                                fragment.isPopupTimePickerShow() -> {
                                    fragment.setStateBehaviorTimePicker(
                                        BottomSheetBehavior.STATE_HIDDEN,
                                        true
                                    )
                                }
                                fragment.isPopupDatePickerShow() -> {
                                    fragment.setStateBehaviorDatePicker(
                                        BottomSheetBehavior.STATE_HIDDEN
                                    )
                                }
                                else -> fragment.setStateBehaviorDownloadArchive(BottomSheetBehavior.STATE_HIDDEN)
                            }
                        }
                        fragment.isPopupDatePickerShow() -> fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
                        // Closing the time picker reopens the date picker, unless the create-mark
                        // view is showing, in which case back returns right away.
                        fragment.isPopupTimePickerShow() -> {
                            fragment.setStateBehaviorTimePicker(
                                BottomSheetBehavior.STATE_HIDDEN,
                                true
                            )
                            if (PlayerFragment.isCreateMarkViewShown) return
                            fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_EXPANDED)
                        }
                        // A changed mark closes the create-mark view and leaves the player in
                        // portrait. Without a change, only the view closes.
                        PlayerFragment.isCreateMarkViewShown -> {
                            if (fragment.getChangedMark() != null) {
                                PlayerFragment.isCreateMarkViewShown = false
                                fragment.showMarksAfterUpdate()
                                requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                                super.onBackPressed()
                            } else {
                                fragment.closeCreateMarkView()
                            }
                        }
                        else -> {
                            // The back counter is raised while below launch, for the rate dialog.
                            // Then the player leaves for the tab it came from; a clear-top open
                            // first pops the whole stack and reopens the tab root.
                            if (!fragment.isAnimationShow()) {
                                if (prefs.countSessionCameraBack < prefs.countSessionCameraLaunch)
                                    prefs.countSessionCameraBack =
                                        prefs.countSessionCameraBack + 1
                                requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                                if (needClearTopFlag) {
                                    supportFragmentManager.popBackStack(
                                        null,
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                                    )
                                }
                                // From the events tab without a camera list, back selects the
                                // events tab. From intercoms it pops back to the intercom screen;
                                // otherwise it selects the cameras tab.
                                if (isFromMarksTab && modelDataEvents == null) {
                                    isFromMarksTab = false
                                    if (needClearTopFlag) {
                                        openMarksFragment()
                                    }
                                    findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_events
                                } else {
                                    if (isFromIntercom) super.onBackPressed()
                                    else findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_cameras
                                    if (needClearTopFlag) {
                                        router.navigateTo("SCREEN_CAMERA")
                                    }
                                }
                            }
                        }
                    }
                }
                is PasswordFragment -> {
                    // Leaving the password screen shows the saved notice if the password was
                    // saved.
                    if (fragment.isPasSaved) showToast(getStringForLayoutByKey("pas_saved"))
                    super.onBackPressed()
                }
                is ScreenshotFragment -> {
                    when {
                        fragment.isPopupShow -> fragment.setStateDeleteBehavior(BottomSheetBehavior.STATE_HIDDEN)
                        !fragment.isAnimationShow -> super.onBackPressed()
                    }
                }
                is ScreenshotDetailFragment -> {
                    when {
                        fragment.isPopupShow -> fragment.setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDeleteShow -> fragment.setStateDeleteBehavior(
                            BottomSheetBehavior.STATE_HIDDEN
                        )
                        !fragment.isAnimationShow -> {
                            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                            if (errorType == ERROR_TYPE_CONNECTION || errorType == ERROR_TYPE_TECHNICAL || errorType == ERROR_TYPE_FORCE_UPDATE)
                                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                            super.onBackPressed()
                        }
                    }
                }
                is SessionFragment -> {
                    when {
                        fragment.isPopupShow -> {
                            if (!fragment.isAnimationShow) fragment.showHideBottomSheet(false)
                        }
                        else -> super.onBackPressed()
                    }
                }
                is LanguageSettingsFragment -> {
                    // Back is ignored while the loading overlay is visible.
                    val frameLoading = findViewById<FrameLayout>(R.id.frame_loading)
                    if (!(frameLoading != null && frameLoading.visibility == View.VISIBLE)) super.onBackPressed()
                }
                is SupportFragment -> {
                    when {
                        fragment.isPopupShow -> fragment.setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
                        else -> super.onBackPressed()
                    }
                }
                is ReportFragment -> {
                    super.onBackPressed()
                }
                is ChooseGroupFragment -> {
                    fragment.requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
                    super.onBackPressed()
                }
                is ChooseCameraFragment -> {
                    // Leaving the chooser for a group with changes sends the chosen camera ids to
                    // putGroup. The chooseCameraFragment field is kept in widget mode and cleared
                    // otherwise.
                    fragment.requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
                    when {
                        fragment.isFiltersOfEvents -> {
                            chooseCameraFragment = null
                            super.onBackPressed()
                        }
                        else -> {
                            if (fragment.needUpdate) {
                                presenter.putGroup(
                                    fragment.idGroup,
                                    fragment.nameGroup,
                                    ArrayList(ChooseCameraFragment.listIdCamerasForGroup.map { it.id }),
                                    this
                                )
                            }
                            if (!isWidgetScreen) chooseCameraFragment = null
                            super.onBackPressed()
                        }
                    }
                }
                is WidgetSettingsFragment -> {
                    // The widget settings and widget camera screens finish the activity instead of
                    // going back.
                    when {
                        fragment.isPopupIntercomPickerShow -> fragment.setStateBehaviorIntercomPicker(
                            BottomSheetBehavior.STATE_HIDDEN
                        )
                        fragment.isPopupDeleteShow -> fragment.setStateBottomSheetDelete(
                            BottomSheetBehavior.STATE_HIDDEN
                        )
                        else -> finish()
                    }
                }
                is FavoriteCamerasFragment -> {
                    finish()
                }
                else -> super.onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Switches the header between title mode and search mode. Title mode shows the back button and
    // title at weight 1 and sets the search box to weight 0; search mode does the reverse. In
    // title mode, the search icon switches to search mode.
    fun showTitleScreen(needShowTitle: Boolean) {
        try {
            findViewById<ImageView>(R.id.iv_back)?.isGone(!needShowTitle)
            findViewById<LocalizedTextView>(R.id.tv_title)?.isGone(!needShowTitle)
            findViewById<FrameLayout>(R.id.frame_search)?.isGone(needShowTitle)
            findViewById<LinearLayout>(R.id.lnr_search)?.setBackgroundResource(if (needShowTitle) R.drawable.bg_input_transparent else R.drawable.bg_input)
            findViewById<ImageView>(R.id.iv_back)?.setSafeOnClickListener {
                if (needShowTitle) onBackPressed()
            }
            findViewById<ImageView>(R.id.iv_search)?.setSafeOnClickListener {
                if (needShowTitle) showTitleScreen(false)
            }
            val paramsTitle = findViewById<LocalizedTextView>(R.id.tv_title).layoutParams as LinearLayout.LayoutParams
            val paramsSearch = findViewById<LinearLayout>(R.id.lnr_search).layoutParams as LinearLayout.LayoutParams
            if (needShowTitle) {
                paramsTitle.weight = 1f
                findViewById<LocalizedTextView>(R.id.tv_title)?.layoutParams = paramsTitle
                paramsSearch.weight = 0f
                findViewById<LinearLayout>(R.id.lnr_search)?.layoutParams = paramsSearch
            } else {
                paramsTitle.weight = 0f
                findViewById<LocalizedTextView>(R.id.tv_title)?.layoutParams = paramsTitle
                paramsSearch.weight = 1f
                findViewById<LinearLayout>(R.id.lnr_search)?.layoutParams = paramsSearch
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Outside the player and add-visitor screens, the status bar follows the overlay state and the
    // navigation bar turns gray while loading. The loading overlay itself is shown or hidden on
    // every screen.
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        try {
            (supportFragmentManager.findFragmentById(containerID)).run {
                if (this !is PlayerFragment && this !is AddVisitorFragment) {
                    if (show) {
                        changeStatusBarByKey(this@MainActivity, "KEY_EXPANDED")
                        changeNavigationBarByKey(this@MainActivity, "GRAY")
                    } else {
                        changeStatusBarByKey(this@MainActivity, "KEY_HIDDEN")
                    }
                }
            }
        } catch (e: Exception) {
            //ignored
        }
        findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
    }

    override fun showToast(text: String) {
        if (!isDestroyed && !isFinishing) {
            showToast(text, this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the screenshot and player screens receive permission results; other screens get
        // nothing.
        when (val fr: Any? = supportFragmentManager.run { findFragmentById(containerID) }) {
            is ScreenshotFragment -> fr.onRequestPermission(requestCode, grantResults)
            is PlayerFragment -> fr.onRequestPermission(requestCode, grantResults)
        }
    }

    // Pushes a new favorite through every camera store: it is appended to favorites, its flag and
    // name are updated in groups, all cameras and the flat list, and search is notified. Then
    // widgets showing this camera are refreshed.
    override fun updateFromCreateFavorite(camera: VideocontrolCamera) {
        val camerasList = camerasFavorite.value
        updateCamerasFavoriteList(camerasList, camera, true)
        val cameras = camerasGroups.value
        updateCamerasGroupList(cameras, camera)
        val camerasAllList = camerasAll.value
        updateCamerasAllList(camerasAllList, camera)
        updateSearchList(camera, true)
        val allCamerasList = camerasListAll.value
        updateAllCamerasList(allCamerasList, camera)
        ViewUtils.updateChosenCameraWidgets(applicationContext, camera.id)
    }

    // On a successful delete, the camera is removed from favorites and its flag is cleared in
    // every other store. A failed status changes nothing.
    override fun updateFromDeleteFavorite(status: StatusResponse, camera_id: Int) {
        if (status.isSuccess) {
            updateCamerasFavoriteListById(camerasFavorite.value, camera_id)
            updateCamerasGroupListById(camerasGroups.value, camera_id)
            updateCamerasAllListById(camerasAll.value, camera_id)
            updateSearchListById(camera_id)
            updateAllCamerasListById(camerasListAll.value, camera_id)
            ViewUtils.updateChosenCameraWidgets(applicationContext, camera_id)
        }
    }

    // Rename updates the name in every store and emits rename records. Favorites are matched by id
    // rather than appended to.
    override fun updateFromRenameCamera(camera: VideocontrolCamera) {
        updateCamerasFavoriteList(camerasFavorite.value, camera, false)
        updateCamerasGroupList(camerasGroups.value, camera)
        updateCamerasAllList(camerasAll.value, camera)
        updateSearchList(camera, false)
        updateAllCamerasList(camerasListAll.value, camera)
        ViewUtils.updateChosenCameraWidgets(applicationContext, camera.id)
    }

    // When adding, the camera is appended and the record carries the list size after the append,
    // for example 4 when a fourth favorite is added. On rename, every entry with the same id gets
    // the new name and its own rename record.
    private fun updateCamerasFavoriteList(
        cameras: ArrayList<VideocontrolCamera>?,
        camera: VideocontrolCamera,
        isNewFavorite: Boolean
    ) {
        cameras?.let {
            if (isNewFavorite) {
                cameras.add(camera)
                camerasFavoriteUpdate.onNext(
                    ChildUpdateModelData(
                        "UPDATE_ADD_FAVORITE",
                        it.size,
                        camera
                    )
                )
                camerasFavorite.onNext(cameras)
            } else {
                var position = 0
                for (cameraModel in cameras) {
                    if (cameraModel.id == camera.id) {
                        cameras[position].name = camera.name
                        camerasFavoriteUpdate.onNext(
                            ChildUpdateModelData(
                                "UPDATE_RENAME_CAMERA",
                                position,
                                camera
                            )
                        )
                        camerasFavorite.onNext(cameras)
                    }
                    position += 1
                }
            }
        }
    }

    // Finds the camera's position by id, taking the last match if there are several, and emits a
    // delete record for it. Then it publishes a new filtered list without that id; with no match,
    // no record is emitted but the copy is still published.
    private fun updateCamerasFavoriteListById(cameras: ArrayList<VideocontrolCamera>?, id: Int) {
        cameras?.let {
            var position: Int? = null
            var i = 0
            for (camera in cameras) {
                if (camera.id == id) {
                    position = i
                }
                i += 1
            }
            position?.let { pos ->
                camerasFavoriteUpdate.onNext(
                    ChildUpdateModelData(
                        "UPDATE_DELETE_FAVORITE",
                        pos,
                        cameras[pos]
                    )
                )
            }
            cameras.filterTo(ArrayList()) { it.id != id }.run {
                camerasFavorite.onNext(this)
            }
        }
    }

    // Walks the groups: a group with cameras is searched at that level, and a group without
    // cameras is searched through its children by recursion, where positions count within the
    // child list. A matching camera gets the new favorite flag and name in place. The record type
    // is add-favorite when the flag changed and rename otherwise.
    private fun updateCamerasGroupList(
        cameras: ArrayList<VideocontrolChildCamera>?,
        camera: VideocontrolCamera
    ) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == camera.id) {
                                val isFavoriteChanged = cameraModel.is_favorite != camera.is_favorite
                                cameraModel.is_favorite = camera.is_favorite
                                cameraModel.name = camera.name
                                if (isFavoriteChanged) {
                                    camerasGroupsUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_ADD_FAVORITE",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                } else {
                                    camerasGroupsUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_RENAME_CAMERA",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                }
                                // The same list object is published again after the in-place
                                // change, once per match.
                                camerasGroups.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasGroupList(it, camera) }
                    }
                }
                positionParent += 1
            }
        }
    }

    // Same walk as updateCamerasGroupList, clearing the favorite flag of each match and emitting a
    // delete-favorite record that carries the stored camera.
    private fun updateCamerasGroupListById(
        cameras: ArrayList<VideocontrolChildCamera>?,
        id: Int
    ) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == id) {
                                cameraModel.is_favorite = false
                                camerasGroupsUpdate.onNext(
                                    ParentUpdateModelData(
                                        "UPDATE_DELETE_FAVORITE",
                                        cam,
                                        cameraModel,
                                        positionParent,
                                        positionChild
                                    )
                                )
                                camerasGroups.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasGroupListById(it, id) }
                    }
                }
                positionParent += 1
            }
        }
    }

    // Same walk and record choice as updateCamerasGroupList, applied to camerasAll and emitted to
    // camerasAllUpdate.
    private fun updateCamerasAllList(
        cameras: ArrayList<VideocontrolChildCamera>?,
        camera: VideocontrolCamera
    ) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == camera.id) {
                                val isFavoriteChanged = cameraModel.is_favorite != camera.is_favorite
                                cameraModel.is_favorite = camera.is_favorite
                                cameraModel.name = camera.name
                                if (isFavoriteChanged) {
                                    camerasAllUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_ADD_FAVORITE",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                } else {
                                    camerasAllUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_RENAME_CAMERA",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                }
                                camerasAll.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasAllList(it, camera) }
                    }
                }
                positionParent += 1
            }
        }
    }

    // Same walk as updateCamerasGroupListById, applied to camerasAll and emitted to
    // camerasAllUpdate.
    private fun updateCamerasAllListById(cameras: ArrayList<VideocontrolChildCamera>?, id: Int) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == id) {
                                cameraModel.is_favorite = false
                                camerasAllUpdate.onNext(
                                    ParentUpdateModelData(
                                        "UPDATE_DELETE_FAVORITE",
                                        cam,
                                        cameraModel,
                                        positionParent,
                                        positionChild
                                    )
                                )
                                camerasAll.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasAllListById(it, id) }
                    }
                }
                positionParent += 1
            }
        }
    }

    // Search gets a record with the whole camera for add and rename. Delete sends only the id.
    private fun updateSearchList(camera: VideocontrolCamera, isAdd: Boolean) {
        if (isAdd) {
            camerasSearchUpdate.onNext(
                SearchUpdateModelData(
                    "UPDATE_ADD_FAVORITE",
                    camera = camera
                )
            )
        } else camerasSearchUpdate.onNext(
            SearchUpdateModelData(
                "UPDATE_RENAME_CAMERA",
                camera = camera
            )
        )
    }

    private fun updateSearchListById(id: Int) {
        camerasSearchUpdate.onNext(
            SearchUpdateModelData(
                "UPDATE_DELETE_FAVORITE",
                id
            )
        )
    }

    // Flat list update: every camera with the id gets the flag and name, and the list is published
    // after each match.
    private fun updateAllCamerasList(cameras: ArrayList<VideocontrolCamera>?, camera: VideocontrolCamera) {
        cameras?.let {
            for (cam in cameras) {
                if (cam.id == camera.id) {
                    cam.is_favorite = camera.is_favorite
                    cam.name = camera.name
                    camerasListAll.onNext(cameras)
                }
            }
        }
    }

    private fun updateAllCamerasListById(cameras: ArrayList<VideocontrolCamera>?, id: Int) {
        cameras?.let {
            for (cam in cameras) {
                if (cam.id == id) {
                    cam.is_favorite = false
                    camerasListAll.onNext(cameras)
                }
            }
        }
    }

    // Configures the SDK pusher on each start with the server, socket URL, app key and the user's
    // token, using user id 0 and an empty access token id when no user data is stored. It then
    // connects and registers the connectivity receiver.
    override fun onStart() {
        super.onStart()
        AipixSDK.getPusherAipix().Builder(
            baseUrl, socketUrlFull, appKeyFull, App.userStorage.token,
            (App.userStorage.userData?.id ?: 0).toString(),
            App.userStorage.userData?.access_token_id.orEmpty()
        )
        AipixSDK.getPusherAipix().onConnect()
        registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    // Unregisters the receiver inside a try, because unregisterReceiver throws
    // IllegalArgumentException for a receiver that is not registered. Then it runs
    // clearCashGlideOnce and disconnects the pusher before super.onStop.
    override fun onStop() {
        try {
            networkStateReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        clearCashGlideOnce(this)
        AipixSDK.getPusherAipix().onDisconnect()
        super.onStop()
    }

    // Disposes the intercom subscription, unregisters the update listener, and detaches and
    // destroys the presenter only if it was injected.
    override fun onDestroy() {
        intercomEventDisposable?.dispose()
        appUpdatingManager.unregisterListener()
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

    override fun loadPreviewForWidget(url: String) {
    }

}
