package by.pribevia.cctv.ui.main

import android.content.Intent
import android.os.Vibrator
import android.view.View
import by.pribevia.cctv.data.CameraWithChildCamerasData
import by.pribevia.cctv.data.SearchUpdateModelData
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.receiver.NetworkStateReceiverForActivity
import by.pribevia.cctv.ui.utils.AppUpdatingManager
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Type
import javax.inject.Inject

/**
 * The constructor takes no arguments. The presenter is supplied by field injection, so it must not
 * be read before injection has run.
 */
open class MainActivity @Inject
constructor(
) : BaseActivity(), MainContract.View, View.OnClickListener, ShowCameraControllerCallback {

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
    }

    // The container id comes from the Material library's R class, not from an app resource.
    override val containerID: Int = com.google.android.material.R.id.container
    val TAG = "MainActivity"

    @Inject
    lateinit var presenter: MainContract.Presenter
    var vibration: Vibrator? = null
    private var modelDataEvents: CameraWithChildCamerasData? = null
    // A PublishSubject replays nothing, so a subscriber only gets search updates sent after it
    // subscribes.
    val camerasSearchUpdate: PublishSubject<SearchUpdateModelData> = PublishSubject.create()
    var needClearTopFlag = false

    var addedIntercom: VideocontrolIntercom? = null
    var addedVisitor: VideocontrolVisitor? = null
    var changedSettingsIntercom: VideocontrolIntercom? = null
    var changedTitleIntercom: VideocontrolIntercom? = null
    private var appUpdatingManager: AppUpdatingManager? = null

    var isPopupShow: Boolean = false
    var isAnimationShow: Boolean = false
    var eventParent: VideocontrolEvent? = null

    var listAllEventsSystem = ArrayList<VideocontrolEvent>()
    var listAllEventsCustom = ArrayList<VideocontrolEvent>()
    var listAllEventsAnalytic = ArrayList<VideocontrolEvent>()

    // All three start true, so each event kind is marked as needing a load before any sort change
    // has happened.
    var needLoadEventSystemAfterChangeSort = true
    var needLoadEventCustomAfterChangeSort = true
    var needLoadEventAnalyticAfterChangeSort = true

    var eventsFragment: EventsFragment? = null
    var savedEventsCustomCameraId = 0
    var canGetSavedCameraEventsCustom = false
    // The three event subjects are PublishSubjects too: a list sent before anyone subscribes is
    // dropped. The matching listAllEvents* fields are kept beside them.
    val subjectEventsCustom: PublishSubject<ArrayList<VideocontrolEvent>> =
            PublishSubject.create()
    val subjectEventsSystem: PublishSubject<ArrayList<VideocontrolEvent>> =
            PublishSubject.create()
    val subjectEventsAnalytic: PublishSubject<ArrayList<VideocontrolEvent>> =
            PublishSubject.create()
    var errorType = ""
    var isBackPressedFromEvents: Boolean = false
    private var isFromIntercom: Boolean = false

    var networkStateReceiver: NetworkStateReceiverForActivity? = null
    var intercomsFragment: IntercomsFragment? = null
    var camera: VideocontrolCamera? = null
    var childCamera: VideocontrolChildCamera? = null
    // Null here means no mark id has been recorded yet. It is not mark id 0.
    var lastUpdatedMarkId: Int? = null
    private var lastDeletedMarkId: Int? = null
    var widgetIntercomId: Int? = null

    // Chosen marks are kept as JSON text, not as a set. The starting value is Gson's form of an
    // empty set, "[]", so the field always holds a valid JSON array, even before any mark is
    // chosen.
    var chosenCamerasMarks: String = Gson().toJson(LinkedHashSet<String>(), Set::class.java as Type).toString()
    var chosenTempType: String = ""

    var hasGroupCamerasPushes: Boolean = false
    var hasAllCamerasPushes: Boolean = false
    var hasFavoriteCamerasPushes: Boolean = false
    var hasIntercomPushes: Boolean = false
    var hasVisitorsPushes: Boolean = false
    var hasVisitHistoryPushes: Boolean = false

    var hasPermissionsEvents: Boolean = false
    var hasPermissionSystem: Boolean = false
    var hasPermissionAnalyticCases: Boolean = false
    var hasPermissionMarks: Boolean = false
    var listCameraEventsCustom = ArrayList<VideocontrolEvent>()
    var searchFragment: SearchFragment? = null
    var pushCreateDeleteCounter: Int = 0
    private var currentIntent: Intent? = null
    // Both page counters start at 1, so the first page of camera marks is numbered 1, not 0.
    var currentLoadPageCameraMarks = 1
    var nextLoadPageCameraMarks = 1

    var needReloadEvents = false
    var needShowMissedCall = false
    private var missedCallCameraId: String? = null
    private var missedCallDate: String? = null
    var adapterMarksAction: ActionMarksAdapter? = null
    private var isFromMarksTab: Boolean = false

}
