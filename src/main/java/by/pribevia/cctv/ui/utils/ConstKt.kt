/*
 * Holds shared string keys, event names, store flavor names, numeric limits and timeouts used
 * across the UI layer, plus two checks that read the build's store flavor. Nearly every member is
 * a compile-time const val, which Kotlin inlines at each use site, so changing one of these values
 * changes it everywhere only after recompiling. The two top-level vars, SESSION_COUNTER and
 * hasOneClickVideoMenu, are the only mutable state here. They live for the whole process and any
 * code can change them, so their starting values hold only until the first write.
 */
package by.pribevia.cctv.ui.utils

import android.content.Context
import by.pribevia.cctv.BuildConfig

const val PLAYER_POSITION = "PLAYER_POSITION"

const val ERROR_TYPE_CONNECTION = "ERROR_TYPE_CONNECTION"
const val ERROR_TYPE_TECHNICAL = "ERROR_TYPE_TECHNICAL"
const val ERROR_TYPE_FORCE_UPDATE = "ERROR_TYPE_FORCE_UPDATE"
/**
 * A Long value of 2000; keep the L suffix so callers that expect a Long can use it without
 * conversion.
 */
const val ERROR_DURATION = 2000L

/**
 * Passed to a time zone lookup, a custom GMT offset like this is a fixed offset with no
 * daylight-saving rules.
 */
const val GMT_BLR = "GMT+3"

const val INITIAL = "initial"
const val PARTIAL = "partial"
const val MISSED = "missed"

//Intercom borders color
const val BLACK = "BLACK"
const val GRAY = "GRAY"
const val BLUE = "BLUE"
const val WHITE = "WHITE"

const val ACTIVE = "active"
/**
 * Holds the same string as USER_STATUS_INACTIVE, so a comparison against either constant matches
 * both.
 */
const val INACTIVE = "inactive"

const val TYPE_RING = "ring"

const val EMPTY = "empty"

/**
 * Mutable global that starts at 5. Any writer changes the value every reader sees for the rest of
 * the process, and nothing here resets it.
 */
var SESSION_COUNTER = 5
const val MARK_FROM = "MARK_FROM"

const val CALL_ID = "CALL_ID"

const val SHOW_DOWNLOAD_ARCHIVE = "SHOW_DOWNLOAD_ARCHIVE"
const val SHOW_PLAYBACK_SPEED = "SHOW_PLAYBACK_SPEED"
const val SHOW_MARK_LIST = "SHOW_MARK_LIST"
const val SHOW_FEEDBACK = "SHOW_FEEDBACK"
const val SHOW_CALENDAR = "SHOW_CALENDAR"
const val SHOW_STREAM_ARCHIVE = "SHOW_STREAM_ARCHIVE"
const val SHOW_STREAM_LIFE = "SHOW_STREAM_LIFE"

const val TAP_INTERCOM_SHOW_CAMERA = "TAP_INTERCOM_SHOW_CAMERA"

const val TAP_ARCHIVE_PLAY = "TAP_ARCHIVE_PLAY"
const val TAP_ARCHIVE_PAUSE = "TAP_ARCHIVE_PAUSE"


const val TAP_PLAYBACK_START = "TAP_PLAYBACK_START"
const val TAP_PLAYBACK_END = "TAP_PLAYBACK_END"
const val TAP_PLAYBACK_PLUS_1h = "TAP_PLAYBACK_PLUS_1h"
const val TAP_PLAYBACK_MINUS_1h = "TAP_PLAYBACK_MINUS_1h"
const val TAP_PLAYBACK_PLUS_24H = "TAP_PLAYBACK_PLUS_24H"
const val TAP_PLAYBACK_MINUS_24H = "TAP_PLAYBACK_MINUS_24H"
const val TAP_PLAYBACK_PLUS_1M = "TAP_PLAYBACK_PLUS_1M"
const val TAP_PLAYBACK_MINUS_1M = "TAP_PLAYBACK_MINUS_1M"
const val TAP_PLAYBACK_PLUS_5S = "TAP_PLAYBACK_PLUS_5S"
const val TAP_PLAYBACK_MINUS_5S = "TAP_PLAYBACK_MINUS_5S"

const val TAP_PLAYBACK_SPEED_8X = "TAP_PLAYBACK_SPEED_8X"
const val TAP_PLAYBACK_SPEED_4X = "TAP_PLAYBACK_SPEED_4X"
const val TAP_PLAYBACK_SPEED_2X = "TAP_PLAYBACK_SPEED_2X"
const val TAP_PLAYBACK_SPEED_1X = "TAP_PLAYBACK_SPEED_1X"
const val TAP_PLAYBACK_SPEED_0_5x = "TAP_PLAYBACK_SPEED_0_5x"

const val RESET_ITEMS = "RESET_ITEMS"

//horizontal timetape
const val speed_X_1 = 1f

const val SHOW_EMPTY_FILTERED_SCREEN = "SHOW_EMPTY_FILTERED_SCREEN"
const val SHOW_EMPTY_SCREEN = "SHOW_EMPTY_SCREEN"

//all_tab
const val IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION"
const val ADD_CAMERAS_TO_GROUP = "ADD_CAMERAS_TO_GROUP"
const val ADD_CAMERAS_TO_FAVORITES = "ADD_CAMERAS_TO_FAVORITES"
const val SHOW_LOG_IN_SCREEN = "SHOW_LOG_IN_SCREEN"
const val INTERCOM_TAP_ON_CALL_ANSWER = "INTERCOM_TAP_ON_CALL_ANSWER"
const val INTERCOM_TAP_ON_OPEN_DOOR = "INTERCOM_TAP_ON_OPEN_DOOR"
const val INTERCOM_CALL_ANSWERED = "INTERCOM_CALL_ANSWERED"
const val INTERCOM_DOOR_OPENED = "INTERCOM_DOOR_OPENED"
const val INTERCOM_DOOR_OPEN_BY_WIDGET = "INTERCOM_DOOR_OPEN_BY_WIDGET"

const val INTERCOM_DELETE_CODE = "intercom_delete_code"
const val INTERCOM_MISSED = "intercom_missed"
const val INTERCOM_RING = "intercom_ring"

//notification
const val NOTIFICATION_CHANNEL_ID = "intercom"
const val NOTIFICATION_CHANNEL_ID_SILENCE = "intercom_silence"
const val NOTIFICATION_CHANNEL_ID_MISSED = "missed_call"
const val NOTIFICATION_CHANNEL_ID_GROUP = "intercom_group"
const val NOTIFICATION_MISSED_CALL_GROUP = "missed_call_group"
/**
 * If these are used as Android notification IDs, posting a new notification with an ID that is
 * already showing replaces it. Keep 111, 112, 113, 114 and 1111 distinct unless replacement is
 * intended.
 */
const val FCM_NOTIFICATION_ID = 112
const val FCM_NOTIFICATION_ID_OTHER = 111
const val FCM_NOTIFICATION_ID_OTHER_GROUP = 1111
const val FCM_NOTIFICATION_MISSED_GROUP_ID = 113
const val FCM_NOTIFICATION_MISSED_ID = 114
const val INTERCOM_PUSH_DATE = "INTERCOM_PUSH_TIME"
const val INTERCOM_IS_CALL_ACCEPTED = "INTERCOM_IS_CALL_ACCEPTED"
const val DEFAULT_SCREEN_NUMBER = -1
const val INTERCOM_ID = "INTERCOM_ID"
const val INTERCOM_VIDEO_URL = "INTERCOM_VIDEO_URL"
const val INTERCOM_CAMERA_ID = "INTERCOM_CAMERA_ID"
const val INTERCOM_CODE_VISITOR_ID = "INTERCOM_CODE_VISITOR_ID"
const val INTERCOM_TITLE = "INTERCOM_TITLE"

//settings menu
const val CHANGE_STATUS_ONLINE = "CHANGE_STATUS_ONLINE"
const val CHANGE_TITLE = "CHANGE_TITLE"
const val CHANGE_LANGUAGE = "CHANGE_LANGUAGE"
const val CHANGE_SETTINGS = "CHANGE_SETTINGS"

//logOut
const val UPDATE_PROFILE = "UPDATE_PROFILE"

//store flavors
const val LABNS = "labns"
const val AIPIX = "aipix"
const val AIPIX_HUAWEI = "aipix_huawei"
const val AIVP = "aivp"
const val AIVP_HUAWEI = "aivp_huawei"
const val EXTERNAL_APP_ONE = "external_app_one"
const val EXTERNAL_APP_ONE_HUAWEI = "external_app_one_huawei"
const val MYANALYTICS = "myanalytics"

// Huawei store flavor running on a device without Google Play services
fun isHuawei(context: Context): Boolean =
    (BuildConfig.STORE_FLAVOR == AIPIX_HUAWEI || BuildConfig.STORE_FLAVOR == AIVP_HUAWEI || BuildConfig.STORE_FLAVOR == EXTERNAL_APP_ONE_HUAWEI) && !isGooglePlayServicesAvailable(
        context
    )

/**
 * Depends only on the build flavor, so it needs no Context and returns the same result for the
 * whole life of the build. Both the plain and the Huawei variant of the external brand count.
 */
fun isExternalBrand() =
    BuildConfig.STORE_FLAVOR == EXTERNAL_APP_ONE || BuildConfig.STORE_FLAVOR == EXTERNAL_APP_ONE_HUAWEI

const val COEFFICIENT = 2L
/**
 * Old passwords are accepted from 4 characters and new ones only from 6, with 255 as the shared
 * upper bound for both.
 */
const val MIN_PASSWORD_OLD_CHARS = 4
const val MIN_PASSWORD_NEW_CHARS = 6
const val MAX_PASSWORD_CHARS = 255

//share action
const val REQUEST_CODE_SHARE = 20001
const val REQUEST_CODE_CLOSE_BROWSER = 1009
const val REQUEST_CODE_WIDGET_CREATED = 1010

/*QR connection*/
const val SCHEME_QR = "navekscreen://connection/"

/* rate */
const val STATUS_TIME_START_PERIOD = "statusTimeStartPeriod"
const val STATUS_TIME_END_PERIOD = "statusTimeEndPeriod"

const val KEY_INTERCOM_VISITOR_TIME = "KEY_INTERCOM_VISITOR_TIME"

/**
 * Process-wide flag that starts false until some code sets it. It is not persisted by anything in
 * this file.
 */
var hasOneClickVideoMenu: Boolean = false

const val KEY_PRIMARY = "KEY_PRIMARY"
const val KEY_HIDDEN = "KEY_HIDDEN"
const val KEY_EXPANDED = "KEY_EXPANDED"

const val KEY_PRIMARY_AIPIX = "KEY_PRIMARY_AIPIX"
const val KEY_INTERCOM_BG = "KEY_INTERCOM_BG"
//animated appbar
const val ALPHA_FULL = 1.0F
const val ALPHA_HALF = 0.4F

//log-in statuses
const val USER_STATUS_BLOCKED = "blocked"
const val USER_STATUS_INACTIVE = "inactive"

//hls
const val LOW = "low"
const val HIGH = "high"
//tap log in btn
const val TAP_LOG_IN_BUTTON="TAP_LOG_IN_BUTTON"
const val TAP_VIDEO_QUALITY_LOW = "TAP_VIDEO_QUALITY_LOW"
const val TAP_VIDEO_QUALITY_HIGH = "TAP_VIDEO_QUALITY_HIGH"

//interval loading preview
const val TIME_PREVIEW = 10*1000
const val PREVIEW_TIMEOUT = 20*1000
const val TIME_WAIT_PREVIEW_IN_GROUP = 100L
const val CREATE_FILE_REQUEST_CODE = 117
const val DIRECTION_NEXT = "next"
const val DIRECTION_PREVIOUS = "previous"

//intercom cancel call
const val INTERCOM_CANCEL_ACTION = "INTERCOM_CANCEL_ACTION"
const val INTERCOM_CANCEL_OURSELF = "INTERCOM_CANCEL_OURSELF"
const val INTERCOM_CANCEL_FROM_TIMER = "INTERCOM_CANCEL_FROM_TIMER"
//timeout for ring
const val RING_TIMEOUT = 30 * 1000L
//action from tab
const val CAMERA_LIST = "CAMERA_LIST"
const val SHOW_TAB_CAMERAS_ALL = "SHOW_TAB_CAMERAS_ALL"
const val SHOW_TAB_CAMERAS_FAVORITES = "SHOW_TAB_CAMERAS_FAVORITES"
const val SHOW_TAB_CAMERAS_GROUPS = "SHOW_TAB_CAMERAS_GROUPS"

const val UPDATE_DELETE_FAVORITE = "UPDATE_DELETE_FAVORITE"
const val UPDATE_ADD_FAVORITE = "UPDATE_ADD_FAVORITE"
const val UPDATE_RENAME_CAMERA = "UPDATE_RENAME_CAMERA"
const val UPDATE_CHECKED_CAMERA = "UPDATE_CHECKED_CAMERA"
const val UPDATE_UNCHECKED_CAMERA = "UPDATE_UNCHECKED_CAMERA"
const val UPDATE_PREVIEW = "UPDATE_PREVIEW"

//timeout for get language service
const val TIMEOUT_GET_LANGUAGE = 3 * 1000L

//analytics screen Events
const val SHOW_SCREEN_EVENTS ="SHOW_SCREEN_EVENTS"
const val SHOW_SCREEN_EVENTS_FILTERS ="SHOW_SCREEN_EVENTS_FILTERS"

//analytics screen vis/mon
const val SHOW_SCREEN_INTERCOM ="SHOW_SCREEN_INTERCOM"

const val SHOW_SCREEN_CREATE_VISITORS ="SHOW_SCREEN_CREATE_VISITORS"

const val SHOW_SCREEN_INTERCOM_HISTORY ="SHOW_SCREEN_INTERCOM_HISTORY"

const val SHOW_SCREEN_INTERCOM_VISITORS ="SHOW_SCREEN_INTERCOM_VISITORS"

const val SHOW_SCREEN_ACTIVE_SESSION ="SHOW_SCREEN_ACTIVE_SESSION"

//analytics screen profile
const val SHOW_PROFILE ="SHOW_PROFILE"

//analytics screen other
const val SHOW_SCREEN_OTHER ="SHOW_SCREEN_OTHER"

const val TAP_SCREEN_OTHER_EXIT="TAP_SCREEN_OTHER_EXIT"

const val SHOW_SCREEN_OTHER_CUSTOMER_SERVICE="SHOW_SCREEN_OTHER_CUSTOMER_SERVICE"

const val SHOW_SCREEN_OTHER_SETTINGS="SHOW_SCREEN_OTHER_SETTINGS"

//analytics screen screenshots
const val SHOW_SCREEN_MY_SCREENSHOTS ="SHOW_SCREEN_MY_SCREENSHOTS"

/**
 * These two keys differ only in their last word, so callers must choose carefully between the
 * expanded and hidden states.
 */
const val KEY_SCREENSHOT_DETAIL_EXPANDED = "KEY_SCREENSHOT_DETAIL_EXPANDED"
const val KEY_SCREENSHOT_DETAIL_HIDDEN = "KEY_SCREENSHOT_DETAIL_HIDDEN"

//code scanner
const val SHOW_NO_PERMISSIONS_SCREEN = "SHOW_NO_PERMISSIONS_SCREEN"
