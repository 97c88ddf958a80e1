/*
 * Keeps app settings and session flags as typed properties over one private SharedPreferences file
 * named after the app package. Each property pairs a private key with a getter that returns a
 * fixed default when the key is absent, and a setter that writes through apply(), so the in-memory
 * value changes at once and the disk write happens in the background. The event filter list is
 * stored as Gson JSON and cached in a field after its first read. Some keys are built from the
 * current user's id, so each user keeps their own value.
 */
package by.pribevia.cctv.ui.utils.manager

import android.content.Context
import android.content.SharedPreferences
import by.pribevia.cctv.userStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Instances opening this file share the stored values, but each instance holds its own cached
 * event list.
 */
class Prefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    /**
     * Removes every key in the file in one commit, including every user's per-user keys and the
     * push set, so the plain getters fall back to their defaults.
     */
    fun clear() {
        prefs.edit()?.clear()?.apply()
    }

    private val TOKEN_FOR_LOGOUT = "TOKEN_FOR_LOGOUT"
    /**
     * The non-null default covers an absent key, which is what lets these getters apply !! to
     * getString.
     */
    var tokenForLogout: String
        get() = prefs.getString(TOKEN_FOR_LOGOUT, "")!!
        set(value) = prefs.edit()?.putString(TOKEN_FOR_LOGOUT, value)?.apply() ?: Unit

    private val TOKEN_FCM = "token_fcm"
    var tokenFCM: String
        get() = prefs.getString(TOKEN_FCM, "")!!
        set(value) = prefs.edit()?.putString(TOKEN_FCM, value)?.apply() ?: Unit

    private val SOCKET_ID = "socket_id"
    var socketId: String
        get() = prefs.getString(SOCKET_ID, "")!!
        set(value) = prefs.edit()?.putString(SOCKET_ID, value)?.apply() ?: Unit

    private val NEVER_SHOW_WIFI = "NEVER_SHOW_WIFI"
    var neverShowWifi: Boolean
        get() = prefs.getBoolean(NEVER_SHOW_WIFI, false)
        set(value) = prefs.edit()?.putBoolean(NEVER_SHOW_WIFI, value)?.apply() ?: Unit

    private val NEVER_SHOW_WIFI_FOR_CURRENT_SESSION = "NEVER_SHOW_WIFI_FOR_CURRENT_SESSION"
    var neverShowWifiForCurrentSession: Boolean
        get() = prefs.getBoolean(NEVER_SHOW_WIFI_FOR_CURRENT_SESSION, false)
        set(value) = prefs.edit()?.putBoolean(NEVER_SHOW_WIFI_FOR_CURRENT_SESSION, value)?.apply() ?: Unit

    private val NEED_UPDATE_INTERCOMS_FOR_CURRENT_SESSION = "NEED_UPDATE_INTERCOMS_FOR_CURRENT_SESSION"
    var needUpdateIntercomsForCurrentSession: Boolean
        get() = prefs.getBoolean(NEED_UPDATE_INTERCOMS_FOR_CURRENT_SESSION, false)
        set(value) = prefs.edit()?.putBoolean(NEED_UPDATE_INTERCOMS_FOR_CURRENT_SESSION, value)?.apply() ?: Unit

    private val IS_SET_TILES = "IS_SET_TILES"
    /**
     * Stored under IS_SET_TILES despite the property name; the key string is what is on disk, so
     * renaming any key here loses values already saved under the old one.
     */
    var needTiles: Boolean
        get() = prefs.getBoolean(IS_SET_TILES, false)
        set(value) = prefs.edit()?.putBoolean(IS_SET_TILES, value)?.apply() ?: Unit

    private val CONTRACT_ID = "contract_id"
    var contractIdDeepLink: String
        get() = prefs.getString(CONTRACT_ID, "")!!
        set(value) = prefs.edit()?.putString(CONTRACT_ID, value)?.apply() ?: Unit

    private val VIDEO_TITLE = "VIDEO_TITLE"
    var title: String
        get() = prefs.getString(VIDEO_TITLE, "")!!
        set(value) = prefs.edit()?.putString(VIDEO_TITLE, value)?.apply() ?: Unit

    private val SEARCH_CAMERAS = "SEARCH_CAMERAS"
    var listSearch: String
        get() = prefs.getString(SEARCH_CAMERAS, "")!!
        set(value) = prefs.edit()?.putString(SEARCH_CAMERAS, value)?.apply() ?: Unit

    private val STREAM_QUALITY = "STREAM_QUALITY"
    private val HIGH = "high"
    /**
     * Returns "high" until a value has been saved.
     */
    var streamQuality: String
        get() = prefs.getString(STREAM_QUALITY, HIGH)!!
        set(value) = prefs.edit()?.putString(STREAM_QUALITY, value)?.apply() ?: Unit

    private val STREAM_SHOWED_EVENTS = "STREAM_SHOWED_MARKS"
    /**
     * Marker values for the first element of each pair in the event list; public so callers can
     * build lists that the checks below recognise.
     */
    val EVENTS_NOT_SHOW: String = "EVENTS_NOT_SHOW"
    val EVENTS_SHOW_ALL: String = "EVENTS_SHOW_ALL"

    /**
     * Null means not yet loaded; once set, it is returned without touching SharedPreferences
     * again.
     */
    private var eventsShowedList: List<Pair<String, String>>? = null
    var streamShowedEvents: List<Pair<String, String>>
        get(): List<Pair<String, String>> = try {
            if (eventsShowedList == null) {
                val string = prefs.getString(STREAM_SHOWED_EVENTS, null)
                val type = object : TypeToken<List<Pair<String, String>>>() {}.type
                // With nothing stored, string is null, Gson yields null and the !! below throws,
                // so the catch branch supplies the default list.
                eventsShowedList = gson?.fromJson(string, type)
            }
            eventsShowedList!!
        } catch (e: Exception) {
            // Nothing stored or unreadable: fall back to showing all events
            eventsShowedList = listOf(Pair(EVENTS_SHOW_ALL, LocalData.getStringForLayoutByKey("display_all")))
            // The fallback is only cached, not written, so the file has no value under this key
            // until the setter runs.
            eventsShowedList!!
        }
        set(list) {
            // The cache is updated before the write so a read right after the set sees the new
            // list even while apply() is still pending.
            eventsShowedList = list
            val string = gson?.toJson(list)
            prefs.edit()?.putString(STREAM_SHOWED_EVENTS, string)?.apply()
        }

    /**
     * Returns false only when some pair's first element is EVENTS_NOT_SHOW; for the default list
     * [(EVENTS_SHOW_ALL, label)] both this and hasAllEventsToShow return true.
     */
    fun hasEventsToShow(): Boolean {
        val showedEvents = streamShowedEvents.map { it.first }
        return !showedEvents.contains(EVENTS_NOT_SHOW)
    }

    /**
     * Checks only first elements, so the display labels in the second slot never affect the
     * result.
     */
    fun hasAllEventsToShow(): Boolean {
        val showedEvents = streamShowedEvents.map { it.first }
        return showedEvents.contains(EVENTS_SHOW_ALL)
    }

    private val AUDIO_STREAM = "AUDIO_STREAM"
    var enableAudio: Boolean
        get() = prefs.getBoolean(AUDIO_STREAM, false)
        set(value) = prefs.edit()?.putBoolean(AUDIO_STREAM, value)?.apply() ?: Unit

    private val RESTORE_SCREENSHOT = "RESTORE_SCREENSHOT"
    var restoreScreenshot: Boolean
        get() = prefs.getBoolean(RESTORE_SCREENSHOT, false)
        set(value) = prefs.edit()?.putBoolean(RESTORE_SCREENSHOT, value)?.apply() ?: Unit


    private val COUNT_SESSION_CAMERA_LAUNCH = "COUNT_SESSION_CAMERA_LAUNCH"
    /**
     * The setter stores the value as given, with no bounds check or increment of its own.
     */
    var countSessionCameraLaunch: Int
        get() = prefs.getInt(COUNT_SESSION_CAMERA_LAUNCH, 0)
        set(value) {
            prefs.edit()?.putInt(COUNT_SESSION_CAMERA_LAUNCH, value)?.apply()
        }


    private val COUNT_SESSION_CAMERA_BACK = "COUNT_SESSION_CAMERA_BACK"
    var countSessionCameraBack: Int
        get() = prefs.getInt(COUNT_SESSION_CAMERA_BACK, 0)
        set(value) {
            prefs.edit()?.putInt(COUNT_SESSION_CAMERA_BACK, value)?.apply()
        }

    private val NEVER_ASK_RATE = "NEVER_ASK_RATE"
    var neverAskRate: Boolean
        get() = prefs.getBoolean(NEVER_ASK_RATE, false)
        set(value) = prefs.edit()?.putBoolean(NEVER_ASK_RATE, value)?.apply() ?: Unit

    private val COUNT_CLICK_NOT_NOW = "COUNT_CLICK_NOT_NOW"
    var countClickNotNow: Int
        get() = prefs.getInt(COUNT_CLICK_NOT_NOW, 0)
        set(value) {
            prefs.edit()?.putInt(COUNT_CLICK_NOT_NOW, value)?.apply()
        }

    // Per-user key
    private val chosenSortMarkKey: String
        get() {
            // With no user data the id is null and the template yields "CHOSEN_SORT_MARKS_null",
            // so all such sessions share one key; user id 42 gives "CHOSEN_SORT_MARKS_42".
            val id = userStorage.getUserData()?.id
            return "CHOSEN_SORT_MARKS_$id"
        }
    /**
     * Falls back to "created_at" when this user has no saved choice.
     */
    var chosenSortMarks: String
        get() = prefs.getString(chosenSortMarkKey, "created_at")!!
        set(value) = prefs.edit()?.putString(chosenSortMarkKey, value)?.apply() ?: Unit

    // Per-user key
    private val chosenTypeMarkKey: String
        get() {
            val id = userStorage.getUserData()?.id
            return "CHOSEN_TYPE_MARKS_$id"
        }


    private val COUNT_SESSION_IN_APP_UPDATE = "COUNT_SESSION_IN_APP_UPDATE"
    var countSessionInAppUpdate: Int
        get() = prefs.getInt(COUNT_SESSION_IN_APP_UPDATE, 0)
        set(value) {
            prefs.edit()?.putInt(COUNT_SESSION_IN_APP_UPDATE, value)?.apply()
        }



    private val SAVED_PUSHES = "SAVED_PUSHES"
    /**
     * The set returned by getStringSet may be the instance SharedPreferences keeps, so assign a
     * new set rather than changing the returned one in place.
     */
    var savedPushes: MutableSet<String>
        get() = prefs.getStringSet(SAVED_PUSHES, mutableSetOf(""))!!
        set(value) = prefs.edit()?.putStringSet(SAVED_PUSHES, value)?.apply() ?: Unit

    // Per-user key
    private val savedPagerPositionKey: String
        get() {
            // Same key scheme as above: the user id is appended, and "null" is appended when no
            // user data is present.
            val id = userStorage.getUserData()?.id
            return "SAVED_PAGER_POSITION_$id"
        }
    /**
     * Defaults to 1, not 0, for a user with no saved position.
     */
    var savedPagerPosition: Int
        get() = prefs.getInt(savedPagerPositionKey, 1)
        set(value) = prefs.edit()?.putInt(savedPagerPositionKey, value)?.apply() ?: Unit

    private val NEED_VIBRATION = "NEED_VIBRATION"
    var needVibration: Boolean
        get() = prefs.getBoolean(NEED_VIBRATION, true)
        set(value) = prefs.edit()?.putBoolean(NEED_VIBRATION, value)?.apply() ?: Unit

    private val HAS_CALL = "HAS_CALL"
    var hasCall: Boolean
        get() = prefs.getBoolean(HAS_CALL, false)
        set(value) = prefs.edit()?.putBoolean(HAS_CALL, value)?.apply() ?: Unit

    private val CALL_ACCEPTED = "CALL_ACCEPTED"
    var callAccepted: Boolean
        get() = prefs.getBoolean(CALL_ACCEPTED, false)
        set(value) = prefs.edit()?.putBoolean(CALL_ACCEPTED, value)?.apply() ?: Unit


    private val IS_CAPTCHA_AVAILABLE = "IS_CAPTCHA_AVAILABLE"
    var isCaptchaAvailable: Boolean
        get() = prefs.getBoolean(IS_CAPTCHA_AVAILABLE, false)
        set(value) = prefs.edit()?.putBoolean(IS_CAPTCHA_AVAILABLE, value)?.apply() ?: Unit

    private val IS_EXTERNAL_AUTH_ENABLED = "IS_EXTERNAL_AUTH_ENABLED"
    var isExternalAuthEnabled: Boolean
        get() = prefs.getBoolean(IS_EXTERNAL_AUTH_ENABLED, false)
        set(value) = prefs.edit()?.putBoolean(IS_EXTERNAL_AUTH_ENABLED, value)?.apply() ?: Unit

    private val IS_NEW_UPDATE_AVAILABLE = "IS_NEW_UPDATE_AVAILABLE"
    var newUpdateAvailable: Boolean
        get() = prefs.getBoolean(IS_NEW_UPDATE_AVAILABLE, false)
        set(value) = prefs.edit()?.putBoolean(IS_NEW_UPDATE_AVAILABLE, value)?.apply() ?: Unit

    /**
     * Created with the instance, so it is ready before any outside call reaches the JSON
     * properties even though it is declared last.
     */
    private var gson: Gson? = Gson()
}
