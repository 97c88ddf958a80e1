/*
 * Keeps home-screen widget state in one private SharedPreferences file, through Context extension
 * functions. It stores account values (token, user id, status, URL, language, translations), each
 * widget's content list and display settings, and, for each of nine widget kinds, a JSON array of
 * the app-widget ids that use that kind. Lists and maps are written with Gson and read back
 * through TypeToken types; each JSON reader catches parse failures and returns null or an empty
 * collection. The add functions put an id in its kind's list and then bind it to the current user
 * id, and the removeIdFrom functions reverse both steps. Per-widget content under keys that end in
 * the widget id is written by the save...WidgetToPrefs functions and removed by clearWidgetData.
 */
package by.pribevia.cctv.vms.widgets

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import by.pribevia.cctv.vms.R
import by.pribevia.cctv.vms.models.WidgetCamera
import by.pribevia.cctv.vms.models.WidgetIntercom
import by.pribevia.cctv.vms.models.WidgetKey

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The file name is the app_name string resource, a dot, then this suffix, so the file name follows
 * that resource's value.
 */
const val WIDGET_PREFS_NAME = "vms.widgets"

/**
 * Widget kind values are stored as plain strings by saveCreatingWidgetType and
 * save...WidgetToPrefs, and getCreatingWidgetType falls back to WIDGET_TYPE_CAMERA_4.
 */
const val WIDGET_TYPE_INTERCOM_0 = "WIDGET_TYPE_INTERCOM_0"
const val WIDGET_TYPE_INTERCOM_1 = "WIDGET_TYPE_INTERCOM_1"
const val WIDGET_TYPE_INTERCOM_2 = "WIDGET_TYPE_INTERCOM_2"

const val WIDGET_TYPE_KEY_0 = "WIDGET_TYPE_KEY_0"
const val WIDGET_TYPE_KEY_1 = "WIDGET_TYPE_KEY_1"
const val WIDGET_TYPE_KEY_2 = "WIDGET_TYPE_KEY_2"

const val WIDGET_TYPE_CAMERA_1 = "WIDGET_TYPE_CAMERA_1"
const val WIDGET_TYPE_CAMERA_12 = "WIDGET_TYPE_CAMERA_12"
const val WIDGET_TYPE_CAMERA_4 = "WIDGET_TYPE_CAMERA_4"

/**
 * Account-level keys hold one value each for the whole app, shared by every widget.
 */
const val WIDGET_PREFS_TOKEN = "WIDGET_PREFS_TOKEN"
const val WIDGET_PREFS_USER_ID = "WIDGET_PREFS_USER_ID"
const val WIDGET_PREFS_URL = "WIDGET_PREFS_URL"
const val WIDGET_PREFS_USER_STATUS = "WIDGET_PREFS_USER_STATUS"
const val DEFAULT_USER_ID = -1

const val WIDGET_PREFS_LANGUAGE = "WIDGET_PREFS_LANGUAGE"
const val WIDGET_PREFS_TRANSLATIONS = "WIDGET_PREFS_TRANSLATIONS"
const val WIDGET_PREFS_CREATING_TYPE = "WIDGET_PREFS_CREATING_TYPE"

/**
 * Key of one JSON object that maps an app-widget id to the user id that was current when the
 * widget was registered.
 */
const val WIDGET_PREFS_USER_IDS_FOR_WIDGETS = "WIDGET_PREFS_USER_IDS_FOR_WIDGETS"

/**
 * Key prefixes: the app-widget id is appended, so "WIDGET_PREFS_SAVED_TYPE" + 42 gives
 * "WIDGET_PREFS_SAVED_TYPE42", one entry per widget.
 */
const val WIDGET_PREFS_SAVED_TYPE = "WIDGET_PREFS_SAVED_TYPE"
const val WIDGET_PREFS_IS_LIGHT_THEME = "WIDGET_PREFS_IS_LIGHT_THEME"

const val WIDGET_PREFS_PERMISSION_INTERCOM = "WIDGET_PREFS_PERMISSION_INTERCOM"

/**
 * These are also prefixes that take the app-widget id; each entry holds a JSON array of that
 * widget's items.
 */
const val WIDGET_PREFS_INTERCOMS_LIST = "WIDGET_PREFS_INTERCOMS_LIST"
const val WIDGET_PREFS_KEYS_LIST = "WIDGET_PREFS_KEYS_LIST"
const val WIDGET_PREFS_CAMERAS_LIST = "WIDGET_PREFS_CAMERAS_LIST"

/**
 * Unsuffixed keys, each holding a single JSON array of app-widget ids such as [12,40]; the add
 * functions skip an id that is already present.
 */
const val WIDGET_PREFS_INTERCOM0_IDS = "WIDGET_PREFS_INTERCOM0_IDS"
const val WIDGET_PREFS_INTERCOM1_IDS = "WIDGET_PREFS_INTERCOM1_IDS"
const val WIDGET_PREFS_INTERCOM2_IDS = "WIDGET_PREFS_INTERCOM2_IDS"

const val WIDGET_PREFS_KEY0_IDS = "WIDGET_PREFS_KEY0_IDS"
const val WIDGET_PREFS_KEY1_IDS = "WIDGET_PREFS_KEY1_IDS"
const val WIDGET_PREFS_KEY2_IDS = "WIDGET_PREFS_KEY2_IDS"

const val WIDGET_PREFS_CAMERA4_IDS = "WIDGET_PREFS_CAMERA4_IDS"
const val WIDGET_PREFS_CAMERA12_IDS = "WIDGET_PREFS_CAMERA12_IDS"
const val WIDGET_PREFS_CAMERA1_IDS = "WIDGET_PREFS_CAMERA1_IDS"

/**
 * Filled on the first getWidgetPrefs call and reused by every later call, whatever Context that
 * call is made on; because it is public, code elsewhere can set it to null, and the next call then
 * opens the file again.
 */
var sharedPreferences: SharedPreferences? = null
/**
 * The getter builds a new Gson on every access, so no Gson instance is shared between calls.
 */
private val gson: Gson
    get() = Gson()

/**
 * Opens the file with MODE_PRIVATE only while the cache is empty; the !! holds because the branch
 * above assigns the cache whenever it was null.
 */
private fun Context.getWidgetPrefs(): SharedPreferences {
    if (sharedPreferences == null)
        sharedPreferences =
            getSharedPreferences(
                "${resources.getString(R.string.app_name)}.$WIDGET_PREFS_NAME",
                Context.MODE_PRIVATE
            )

    return sharedPreferences!!
}

/**
 * A null token goes to putString, which SharedPreferences treats as removing the key, so token
 * then reads back as "".
 */
fun Context.saveToken(token: String?) {
    getWidgetPrefs().edit().putString(WIDGET_PREFS_TOKEN, token).apply()
}

/**
 * Gives "" both when the key is absent and when getString returns null, so callers never get null.
 */
val Context.token: String
    get() = getWidgetPrefs().getString(WIDGET_PREFS_TOKEN, "") ?: ""

fun Context.saveUserStatus(userStatus: String?) {
    getWidgetPrefs().edit().putString(WIDGET_PREFS_USER_STATUS, userStatus).apply()
}

/**
 * True only when the stored status equals "blocked" exactly, case included; a missing status reads
 * as "" and gives false.
 */
fun Context.getIsUserBlocked(): Boolean {
    val statusBlocked = "blocked"

    return getWidgetPrefs().getString(WIDGET_PREFS_USER_STATUS, "") == statusBlocked
}

fun Context.saveHasPermissionIntercom(hasPermission: Boolean) {
    getWidgetPrefs().edit().putBoolean(WIDGET_PREFS_PERMISSION_INTERCOM, hasPermission).apply()
}

/**
 * Defaults to false, so until saveHasPermissionIntercom has run the intercom permission reads as
 * not granted.
 */
fun Context.getHasPermissionIntercom(): Boolean {
    return getWidgetPrefs().getBoolean(WIDGET_PREFS_PERMISSION_INTERCOM, false)
}

/**
 * A null id is stored as DEFAULT_USER_ID rather than removing the key.
 */
fun Context.saveUserId(userId: Int?) {
    getWidgetPrefs().edit().putInt(WIDGET_PREFS_USER_ID, userId ?: DEFAULT_USER_ID).apply()
}

/**
 * -1 is the "no user" marker, so a stored id of -1 also reads back as null. Callers use
 * getUserId(context): on a Context, getUserId() is the platform's own member (the Android user).
 */
fun Context.getUserId(): Int? = getUserId(this)

/**
 * The extension above and this plain form would both compile to a static getUserId(Context) in
 * this file's class; the separate JVM name keeps the two signatures apart.
 */
@JvmName("getUserIdOf")
fun getUserId(context: Context): Int? {
    // A missing key also yields DEFAULT_USER_ID and therefore null, the same as an explicitly
    // saved null.
    val userIdPrefs = context.getWidgetPrefs().getInt(WIDGET_PREFS_USER_ID, DEFAULT_USER_ID)

    if (userIdPrefs == DEFAULT_USER_ID) return null

    return userIdPrefs
}

fun Context.saveUrl(url: String?) {
    getWidgetPrefs().edit().putString(WIDGET_PREFS_URL, url).apply()
}

/**
 * Gives "" rather than null when no URL is stored; the nullable type comes from getString.
 */
val Context.url: String?
    get() {
        return getWidgetPrefs().getString(WIDGET_PREFS_URL, "")
    }

fun Context.saveLanguage(language: String?) {
    getWidgetPrefs().edit().putString(WIDGET_PREFS_LANGUAGE, language).apply()
}

/**
 * Uses the same "" fallback as url when no language is stored.
 */
fun Context.getLanguage(): String? {
    return getWidgetPrefs().getString(WIDGET_PREFS_LANGUAGE, "")
}

/**
 * A null map is serialized as the JSON text "null"; getTranslation parses that back to null and
 * treats it as an empty map.
 */
fun Context.saveTranslations(map: Map<String, String>?) {
    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(map)
    editor.putString(WIDGET_PREFS_TRANSLATIONS, dataJson)
    editor.apply()
}

/**
 * Gson returns null for an empty or absent string and throws on malformed JSON, and both cases end
 * in an empty map and a null result. With stored {"open":"Open"}, getTranslation("open") returns
 * "Open" and getTranslation("close") returns null.
 */
fun Context.getTranslation(key: String): String? {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_TRANSLATIONS, "") ?: ""
        val type = object : TypeToken<Map<String, String>>() {}.type
        gson.fromJson<Map<String, String>>(dataJson, type)
    } catch (e: Exception) {
        null
    } ?: mapOf()

    return if (data.isNotEmpty()) data[key] else null
}

fun Context.saveCreatingWidgetType(type: String) {
    getWidgetPrefs().edit().putString(WIDGET_PREFS_CREATING_TYPE, type).apply()
}

/**
 * Defaults to WIDGET_TYPE_CAMERA_4 when no kind has been recorded.
 */
fun Context.getCreatingWidgetType(): String? {
    return getWidgetPrefs().getString(WIDGET_PREFS_CREATING_TYPE, WIDGET_TYPE_CAMERA_4)
}

/**
 * JSON object keys are strings, e.g. {"42":7}, and the Int key type in the TypeToken makes Gson
 * turn "42" back into 42. The map is freshly parsed, so edits to it reach storage only when
 * written back, as saveUserIdForWidget and removeUserIdForWidget do.
 */
fun Context.getUserIdsForWidgets(): MutableMap<Int, Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_USER_IDS_FOR_WIDGETS, "") ?: ""
        val type = object : TypeToken<MutableMap<Int, Int>>() {}.type
        gson.fromJson<MutableMap<Int, Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: mutableMapOf()
}

/**
 * Read-modify-write of the whole map: it loads the map, sets widgetId to the current user and
 * writes it all back. With no saved user (getUserId gives null) the map is rewritten unchanged, so
 * the widget stays unbound.
 */
fun Context.saveUserIdForWidget(widgetId: Int) {
    Log.d("WIDGET", "saveUserIdForWidget widgetId = $widgetId")

    val usersIdsForWidgets = getUserIdsForWidgets()

    val currentUserId = getUserId(this)
    if (currentUserId != null) usersIdsForWidgets[widgetId] = currentUserId

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(usersIdsForWidgets)
    editor.putString(WIDGET_PREFS_USER_IDS_FOR_WIDGETS, dataJson)
    editor.apply()
}

/**
 * Null when the widget was never bound, when it was registered while no user id was saved, or when
 * the map cannot be parsed.
 */
fun Context.getUserIdForWidget(widgetId: Int): Int? {
    val usersIdsForWidgets = getUserIdsForWidgets()

    return usersIdsForWidgets[widgetId]
}

/**
 * Removing an id that is not in the map leaves it as it was, though the map is still rewritten.
 */
fun Context.removeUserIdForWidget(widgetId: Int) {
    val usersIdsForWidgets = getUserIdsForWidgets()
    usersIdsForWidgets.remove(widgetId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(usersIdsForWidgets)
    editor.putString(WIDGET_PREFS_USER_IDS_FOR_WIDGETS, dataJson)
    editor.apply()
}

/**
 * The three save...WidgetToPrefs functions write the same theme and type keys for a widget id, so
 * the last one called for that id decides what getWidgetIsLightTheme and getWidgetSavedType
 * return. The list, theme and type share one editor and are applied together.
 */
fun Context.saveIntercomWidgetToPrefs(
    appWidgetId: Int,
    list: ArrayList<WidgetIntercom>,
    isLight: Boolean,
    widgetType: String
) {
    val editor = getWidgetPrefs().edit()

    // Сохраняем домофоны (List)
    val intercomsJson = gson.toJson(list)
    // For appWidgetId 42 this writes the key "WIDGET_PREFS_INTERCOMS_LIST42".
    editor.putString(WIDGET_PREFS_INTERCOMS_LIST + appWidgetId, intercomsJson)

    // Сохраняем тему / тип
    editor.putBoolean(WIDGET_PREFS_IS_LIGHT_THEME + appWidgetId, isLight)
    editor.putString(WIDGET_PREFS_SAVED_TYPE + appWidgetId, widgetType)

    editor.apply()
}

/**
 * Returns null, not an empty list, when nothing is stored for the widget (empty JSON parses to
 * null) or when parsing fails, so callers must handle null.
 */
fun Context.getIntercomWidgetData(appWidgetId: Int): ArrayList<WidgetIntercom>? {
    return try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_INTERCOMS_LIST + appWidgetId, "") ?: ""
        val type = object : TypeToken<ArrayList<WidgetIntercom>>() {}.type
        gson.fromJson(dataJson, type)
    } catch (e: Exception) {
        null
    }
}

/**
 * Follows the same rules as getIntercomWidgetData, for the list stored under
 * WIDGET_PREFS_KEYS_LIST plus the widget id.
 */
fun Context.getKeyWidgetData(appWidgetId: Int): ArrayList<WidgetKey>? {
    return try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_KEYS_LIST + appWidgetId, "") ?: ""
        Log.d("WIDGET", "getKeyWidgetData widgetId = $appWidgetId")
        val type = object : TypeToken<ArrayList<WidgetKey>>() {}.type
        gson.fromJson(dataJson, type)
    } catch (e: Exception) {
        null
    }
}

/**
 * Returns a fresh mutable list parsed from the stored array, or an empty one when the array is
 * absent or unparsable; the add and remove functions edit this copy and write it back.
 */
fun Context.getWidgetIntercom0Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_INTERCOM0_IDS, "") ?: ""
        Log.d("WIDGET", "getWidgetIntercom0Ids dataJson = $dataJson")
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Appends the id only if it is missing, so [5] plus 5 stays [5] and [5] plus 9 becomes [5, 9]. It
 * then binds the id to the current user in a separate edit.
 */
fun Context.addWidgetIntercom0Id(newId: Int) {
    Log.d("WIDGET", "addWidgetIntercom0Id newId = $newId")

    val oldList = this.getWidgetIntercom0Ids()
    Log.d("WIDGET", "addWidgetIntercom0Id oldList = $oldList")

    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_INTERCOM0_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * On a MutableList<Int>, remove(removedId) is the by-value overload, not removal at an index, so
 * [5, 9] minus 9 gives [5]; an absent id leaves the list as it was. The widget's user binding is
 * dropped afterwards.
 */
fun Context.removeIdFromWidgetIntercom0Ids(removedId: Int) {
    Log.d("WIDGET", "removeIdFromWidgetIntercom0Ids removedId = $removedId")

    val oldList = this.getWidgetIntercom0Ids()
    Log.d("WIDGET", "removeIdFromWidgetIntercom0Ids oldList = $oldList")

    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_INTERCOM0_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Same pattern as the Intercom0 list, stored under WIDGET_PREFS_INTERCOM1_IDS, without logging.
 */
fun Context.getWidgetIntercom1Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_INTERCOM1_IDS, "") ?: ""
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Appends without duplicates, then binds the id to the current user, as addWidgetIntercom0Id does.
 */
fun Context.addWidgetIntercom1Id(newId: Int) {
    val oldList = this.getWidgetIntercom1Ids()
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_INTERCOM1_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * Removes by value, then drops the widget's user binding.
 */
fun Context.removeIdFromWidgetIntercom1Ids(removedId: Int) {
    val oldList = this.getWidgetIntercom1Ids()
    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_INTERCOM1_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Gives an empty list when the Intercom2 array is absent or unparsable.
 */
fun Context.getWidgetIntercom2Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_INTERCOM2_IDS, "") ?: ""
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Appends without duplicates, then binds the id to the current user.
 */
fun Context.addWidgetIntercom2Id(newId: Int) {
    val oldList = this.getWidgetIntercom2Ids()
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_INTERCOM2_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * Removes by value from the Intercom2 list, then removes the widget's user binding.
 */
fun Context.removeIdFromWidgetIntercom2Ids(removedId: Int) {
    val oldList = this.getWidgetIntercom2Ids()
    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_INTERCOM2_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Writes the camera list, theme and type in one applied edit; the theme and type keys are the same
 * ones the intercom and key save functions use for this id.
 */
fun Context.saveCameraWidgetToPrefs(
    appWidgetId: Int,
    cameras: ArrayList<WidgetCamera>,
    isLight: Boolean,
    widgetType: String
) {
    val editor = getWidgetPrefs().edit()

    val camerasJson = gson.toJson(cameras)
    // For appWidgetId 42 this writes the key "WIDGET_PREFS_CAMERAS_LIST42", the key
    // getCameraWidgetData reads.
    editor.putString(WIDGET_PREFS_CAMERAS_LIST + appWidgetId, camerasJson)

    // Сохраняем тему / тип
    editor.putBoolean(WIDGET_PREFS_IS_LIGHT_THEME + appWidgetId, isLight)
    editor.putString(WIDGET_PREFS_SAVED_TYPE + appWidgetId, widgetType)

    editor.apply()
}

/**
 * Null when no cameras are stored for the widget or the JSON cannot be parsed.
 */
fun Context.getCameraWidgetData(appWidgetId: Int): ArrayList<WidgetCamera>? {
    return try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_CAMERAS_LIST + appWidgetId, "") ?: ""
        val type = object : TypeToken<ArrayList<WidgetCamera>>() {}.type
        gson.fromJson(dataJson, type)
    } catch (e: Exception) {
        null
    }
}

/**
 * Parsed copy of the Camera4 id array, empty when absent or unparsable.
 */
fun Context.getWidgetCamera4Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_CAMERA4_IDS, "") ?: ""
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Duplicate-free append to the Camera4 list, followed by the user binding.
 */
fun Context.addWidgetCamera4Id(newId: Int) {
    val oldList = this.getWidgetCamera4Ids()
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_CAMERA4_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * By-value removal from the Camera4 list, followed by removal of the user binding.
 */
fun Context.removeIdFromWidgetCamera4Ids(removedId: Int) {
    val oldList = this.getWidgetCamera4Ids()
    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_CAMERA4_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Parsed copy of the Camera12 id array, empty when absent or unparsable.
 */
fun Context.getWidgetCamera12Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_CAMERA12_IDS, "") ?: ""
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Duplicate-free append to the Camera12 list, followed by the user binding.
 */
fun Context.addWidgetCamera12Id(newId: Int) {
    val oldList = this.getWidgetCamera12Ids()
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_CAMERA12_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * By-value removal from the Camera12 list, followed by removal of the user binding.
 */
fun Context.removeIdFromWidgetCamera12Ids(removedId: Int) {
    val oldList = this.getWidgetCamera12Ids()
    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_CAMERA12_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Parsed copy of the Camera1 id array, empty when absent or unparsable.
 */
fun Context.getWidgetCamera1Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_CAMERA1_IDS, "") ?: ""
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Duplicate-free append to the Camera1 list, followed by the user binding.
 */
fun Context.addWidgetCamera1Id(newId: Int) {
    val oldList = this.getWidgetCamera1Ids()
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_CAMERA1_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * By-value removal from the Camera1 list, followed by removal of the user binding.
 */
fun Context.removeIdFromWidgetCamera1Ids(removedId: Int) {
    val oldList = this.getWidgetCamera1Ids()
    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_CAMERA1_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Defaults to true, so a widget with no stored theme, including one after clearWidgetData, reads
 * as light.
 */
fun Context.getWidgetIsLightTheme(appWidgetId: Int): Boolean {
    return getWidgetPrefs().getBoolean(WIDGET_PREFS_IS_LIGHT_THEME + appWidgetId, true)
}

/**
 * Gives "" when no type was saved for this id or after clearWidgetData removed it.
 */
fun Context.getWidgetSavedType(appWidgetId: Int): String? {
    return getWidgetPrefs().getString(WIDGET_PREFS_SAVED_TYPE + appWidgetId, "")
}

/**
 * Removes every per-widget key for the id in one edit, whatever the widget's kind, since removing
 * an absent key does nothing. It leaves the kind id lists and the widget-to-user map alone; the
 * removeIdFrom functions clear those.
 */
fun Context.clearWidgetData(appWidgetId: Int) {
    val editor = getWidgetPrefs().edit()

    editor.remove(WIDGET_PREFS_CAMERAS_LIST + appWidgetId)

    editor.remove(WIDGET_PREFS_INTERCOMS_LIST + appWidgetId)
    editor.remove(WIDGET_PREFS_KEYS_LIST + appWidgetId)

    editor.remove(WIDGET_PREFS_IS_LIGHT_THEME + appWidgetId)
    editor.remove(WIDGET_PREFS_SAVED_TYPE + appWidgetId)

    editor.apply()
}

/**
 * Writes the key list, theme and type in one applied edit, in the same way as
 * saveIntercomWidgetToPrefs.
 */
fun Context.saveKeyWidgetToPrefs(
    appWidgetId: Int,
    keys: ArrayList<WidgetKey>,
    isLight: Boolean,
    widgetType: String
) {
    val editor = getWidgetPrefs().edit()

    // Сохраняем ключи (List)
    val keysJson = gson.toJson(keys)
    Log.d(
        "WIDGET",
        "saveKeyWidgetToPrefs appWidgetId = $appWidgetId, keys = $keys, dataJson = $keysJson"
    )
    // The key is WIDGET_PREFS_KEYS_LIST followed by the widget id, the same key getKeyWidgetData
    // reads and clearWidgetData removes.
    editor.putString(WIDGET_PREFS_KEYS_LIST + appWidgetId, keysJson)

    // Сохраняем тему / тип
    editor.putBoolean(WIDGET_PREFS_IS_LIGHT_THEME + appWidgetId, isLight)
    editor.putString(WIDGET_PREFS_SAVED_TYPE + appWidgetId, widgetType)

    editor.apply()
}

/**
 * Parsed copy of the Key0 id array, logged before parsing, empty when absent or unparsable.
 */
fun Context.getWidgetKey0Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_KEY0_IDS, "") ?: ""
        Log.d("WIDGET", "getWidgetKey0Ids dataJson = $dataJson")
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Appends the id unless present, then binds it to the current user; each of the two writes is its
 * own applied edit.
 */
fun Context.addWidgetKey0Id(newId: Int) {
    Log.d("WIDGET", "addWidgetKey0Id newId = $newId")
    val oldList = this.getWidgetKey0Ids()
    Log.d("WIDGET", "addWidgetKey0Id oldList = $oldList")
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_KEY0_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * By-value removal from the Key0 list, then removal of the widget's user binding.
 */
fun Context.removeIdFromWidgetKey0Ids(removedId: Int) {
    Log.d("WIDGET", "removeIdFromWidgetKey0Ids removedId = $removedId")

    val oldList = this.getWidgetKey0Ids()
    Log.d("WIDGET", "removeIdFromWidgetKey0Ids oldList = $oldList")

    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_KEY0_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Parsed copy of the Key1 id array, empty when absent or unparsable.
 */
fun Context.getWidgetKey1Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_KEY1_IDS, "") ?: ""
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Duplicate-free append to the Key1 list, followed by the user binding.
 */
fun Context.addWidgetKey1Id(newId: Int) {
    val oldList = this.getWidgetKey1Ids()
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_KEY1_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * By-value removal from the Key1 list, followed by removal of the user binding.
 */
fun Context.removeIdFromWidgetKey1Ids(removedId: Int) {
    val oldList = this.getWidgetKey1Ids()
    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_KEY1_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

/**
 * Parsed copy of the Key2 id array, empty when absent or unparsable.
 */
fun Context.getWidgetKey2Ids(): ArrayList<Int> {
    val data = try {
        val dataJson = getWidgetPrefs().getString(WIDGET_PREFS_KEY2_IDS, "") ?: ""
        Log.d("WIDGET", "getWidgetKey2Ids dataJson = $dataJson")
        val type = object : TypeToken<ArrayList<Int>>() {}.type
        gson.fromJson<ArrayList<Int>>(dataJson, type)
    } catch (e: Exception) {
        null
    }

    return data ?: arrayListOf()
}

/**
 * Duplicate-free append to the Key2 list, followed by the user binding.
 */
fun Context.addWidgetKey2Id(newId: Int) {
    val oldList = this.getWidgetKey2Ids()
    if (!oldList.contains(newId)) oldList.add(newId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_KEY2_IDS, dataJson)
    editor.apply()

    saveUserIdForWidget(newId)
}

/**
 * By-value removal from the Key2 list, followed by removal of the user binding.
 */
fun Context.removeIdFromWidgetKey2Ids(removedId: Int) {
    val oldList = this.getWidgetKey2Ids()
    oldList.remove(removedId)

    val editor = getWidgetPrefs().edit()
    val dataJson = gson.toJson(oldList)
    editor.putString(WIDGET_PREFS_KEY2_IDS, dataJson)
    editor.apply()

    removeUserIdForWidget(removedId)
}

// Plain-call forms of the functions above, as the widget providers call them.
@JvmName("getTranslationOf") fun getTranslation(context: Context, key: String) = context.getTranslation(key)
/**
 * Each JvmName gives the wrapper a JVM name that differs from its extension twin, whose static
 * form takes the same Context and parameters and would otherwise clash.
 */
@JvmName("getUserIdForWidgetOf") fun getUserIdForWidget(context: Context, widgetId: Int) = context.getUserIdForWidget(widgetId)
@JvmName("getHasPermissionIntercomOf") fun getHasPermissionIntercom(context: Context) = context.getHasPermissionIntercom()
@JvmName("saveHasPermissionIntercomOf") fun saveHasPermissionIntercom(context: Context, hasPermission: Boolean) = context.saveHasPermissionIntercom(hasPermission)
@JvmName("getIsUserBlockedOf") fun getIsUserBlocked(context: Context) = context.getIsUserBlocked()
@JvmName("saveCreatingWidgetTypeOf") fun saveCreatingWidgetType(context: Context, type: String) = context.saveCreatingWidgetType(type)
/**
 * Delegates to clearWidgetData, which leaves the id lists and the user binding to the removeIdFrom
 * forms below.
 */
@JvmName("clearWidgetDataOf") fun clearWidgetData(context: Context, appWidgetId: Int) = context.clearWidgetData(appWidgetId)
@JvmName("getWidgetIntercom0IdsOf") fun getWidgetIntercom0Ids(context: Context) = context.getWidgetIntercom0Ids()
@JvmName("getWidgetIntercom1IdsOf") fun getWidgetIntercom1Ids(context: Context) = context.getWidgetIntercom1Ids()
@JvmName("getWidgetIntercom2IdsOf") fun getWidgetIntercom2Ids(context: Context) = context.getWidgetIntercom2Ids()
@JvmName("getWidgetKey0IdsOf") fun getWidgetKey0Ids(context: Context) = context.getWidgetKey0Ids()
@JvmName("getWidgetKey1IdsOf") fun getWidgetKey1Ids(context: Context) = context.getWidgetKey1Ids()
@JvmName("getWidgetKey2IdsOf") fun getWidgetKey2Ids(context: Context) = context.getWidgetKey2Ids()
@JvmName("getWidgetCamera12IdsOf") fun getWidgetCamera12Ids(context: Context) = context.getWidgetCamera12Ids()
/**
 * Each remover also drops the widget's user binding, so callers need not call
 * removeUserIdForWidget separately.
 */
@JvmName("removeIdFromWidgetIntercom0IdsOf") fun removeIdFromWidgetIntercom0Ids(context: Context, id: Int) = context.removeIdFromWidgetIntercom0Ids(id)
@JvmName("removeIdFromWidgetIntercom1IdsOf") fun removeIdFromWidgetIntercom1Ids(context: Context, id: Int) = context.removeIdFromWidgetIntercom1Ids(id)
@JvmName("removeIdFromWidgetIntercom2IdsOf") fun removeIdFromWidgetIntercom2Ids(context: Context, id: Int) = context.removeIdFromWidgetIntercom2Ids(id)
@JvmName("removeIdFromWidgetKey0IdsOf") fun removeIdFromWidgetKey0Ids(context: Context, id: Int) = context.removeIdFromWidgetKey0Ids(id)
@JvmName("removeIdFromWidgetKey1IdsOf") fun removeIdFromWidgetKey1Ids(context: Context, id: Int) = context.removeIdFromWidgetKey1Ids(id)
@JvmName("removeIdFromWidgetCamera12IdsOf") fun removeIdFromWidgetCamera12Ids(context: Context, id: Int) = context.removeIdFromWidgetCamera12Ids(id)
