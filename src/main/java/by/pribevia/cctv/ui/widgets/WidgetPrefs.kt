/*
 * Stores per-widget configuration for home-screen widgets in one SharedPreferences file: a camera
 * or a list of intercoms as Gson JSON, a light-theme flag and a saved widget type. Each value sits
 * under a key made by appending the widget id to a fixed prefix. A separate key, not tied to any
 * widget, holds the type of widget being created. Save functions write all of a widget's values
 * through one editor, readers return defaults or null when a key is absent or unreadable, and
 * clearWidgetData removes every per-widget key.
 */
package by.pribevia.cctv.ui.widgets

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

import java.util.ArrayList

const val WIDGET_PREFS_NAME = "by.pribevia.cctv.ui.widgets.CameraWidget"
const val WIDGET_PREF_CAMERA = "PREF_WIDGET_CAMERA"
const val WIDGET_PREF_IS_LIGHT_THEME = "WIDGET_PREF_IS_LIGHT_THEME"
const val WIDGET_PREF_INTERCOMS_LIST = "WIDGET_PREF_INTERCOMS_LIST"
const val WIDGET_PREF_SAVED_TYPE = "WIDGET_PREF_SAVED_TYPE"
const val WIDGET_PREF_CREATING_TYPE = "WIDGET_PREF_CREATING_TYPE"

const val WIDGET_TYPE_CAMERA = "WIDGET_TYPE_CAMERA"
const val WIDGET_TYPE_INTERCOM_SINGLE = "WIDGET_TYPE_INTERCOM_SINGLE"
const val WIDGET_TYPE_INTERCOM_PLURAL = "WIDGET_TYPE_INTERCOM_PLURAL"

/**
 * A new Gson instance is built on every call.
 */
private fun getGson(): Gson = Gson()

private fun getWidgetPrefs(context: Context): SharedPreferences {
    return context.getSharedPreferences(WIDGET_PREFS_NAME, Context.MODE_PRIVATE)
}

fun saveCreatingWidgetType(context: Context, type: String) {
    getWidgetPrefs(context)
        .edit()
        .putString(WIDGET_PREF_CREATING_TYPE, type)
        .apply()
}

fun getCreatingWidgetType(context: Context): String? {
    val prefs = getWidgetPrefs(context)
    // Falls back to WIDGET_TYPE_CAMERA when no type was saved.
    return prefs.getString(WIDGET_PREF_CREATING_TYPE, WIDGET_TYPE_CAMERA)
}

/**
 * Сохраняет данные камеры, тему и тип виджета в SharedPreferences для конкретного ID виджета.
 */
fun saveCameraWidgetToPrefs(context: Context, appWidgetId: Int, camera: VideocontrolCamera, isLight: Boolean) {
    val prefs = getWidgetPrefs(context).edit()
    val json = getGson().toJson(camera)

    // Keys are prefix plus id, so widget 7 gets "PREF_WIDGET_CAMERA7". The single apply commits
    // all three values together.
    prefs.putString("$WIDGET_PREF_CAMERA$appWidgetId", json)
    prefs.putBoolean("$WIDGET_PREF_IS_LIGHT_THEME$appWidgetId", isLight)
    prefs.putString("$WIDGET_PREF_SAVED_TYPE$appWidgetId", WIDGET_TYPE_CAMERA)
    prefs.apply()
}

fun getCameraWidgetData(context: Context, appWidgetId: Int): VideocontrolCamera? {
    return try {
        val prefs = getWidgetPrefs(context)
        // A missing entry yields "", which Gson parses to null. Malformed JSON throws and is
        // caught, which also gives null.
        val json = prefs.getString("$WIDGET_PREF_CAMERA$appWidgetId", "")
        getGson().fromJson(json, VideocontrolCamera::class.java)
    } catch (e: Exception) {
        null
    }
}

fun saveIntercomWidgetToPrefs(
    context: Context,
    appWidgetId: Int,
    list: ArrayList<VideocontrolIntercom>,
    isLight: Boolean,
    isSingle: Boolean
) {
    val prefs = getWidgetPrefs(context).edit()
    val json = getGson().toJson(list)

    prefs.putString("$WIDGET_PREF_INTERCOMS_LIST$appWidgetId", json)
    prefs.putBoolean("$WIDGET_PREF_IS_LIGHT_THEME$appWidgetId", isLight)
    // The saved type records whether the list belongs to a single-intercom widget or a plural one.
    prefs.putString("$WIDGET_PREF_SAVED_TYPE$appWidgetId", if (isSingle) WIDGET_TYPE_INTERCOM_SINGLE else WIDGET_TYPE_INTERCOM_PLURAL)
    prefs.apply()
}

/**
 * Если список домофонов не задан или не читается, функция вернет null.
 */
fun getIntercomWidgetData(context: Context, appWidgetId: Int): ArrayList<VideocontrolIntercom>? {
    return try {
        val prefs = getWidgetPrefs(context)
        // Считываем сохраненный JSON списка
        val json = prefs.getString("$WIDGET_PREF_INTERCOMS_LIST$appWidgetId", "")
        // deserialize list
        val listType = object : TypeToken<ArrayList<VideocontrolIntercom>>() {}.type
        // Deserialising with listType, a TypeToken for the list, makes Gson build
        // VideocontrolIntercom elements rather than generic maps.
        getGson().fromJson(json, listType)
    } catch (e: Exception) {
        null
    }
}

/**
 * Возвращает тему виджета (Светлая по умолчанию).
 */
fun getWidgetTheme(context: Context, appWidgetId: Int): Boolean {
    val prefs = getWidgetPrefs(context)
    return prefs.getBoolean("$WIDGET_PREF_IS_LIGHT_THEME$appWidgetId", true)
}

fun getWidgetSavedType(context: Context, appWidgetId: Int): String? {
    val prefs = getWidgetPrefs(context)
    // An empty string means no type was saved for this id.
    return prefs.getString("$WIDGET_PREF_SAVED_TYPE$appWidgetId", "")
}

/**
 * Удаляет сохраненные параметры виджета с данным ID.
 */
fun clearWidgetData(context: Context, appWidgetId: Int) {
    val prefs = getWidgetPrefs(context).edit()
    // Camera and intercom keys are removed alike, whichever type was saved. The creating-type key
    // is left as is.
    prefs.remove("$WIDGET_PREF_CAMERA$appWidgetId")
    prefs.remove("$WIDGET_PREF_IS_LIGHT_THEME$appWidgetId")
    prefs.remove("$WIDGET_PREF_INTERCOMS_LIST$appWidgetId")
    prefs.remove("$WIDGET_PREF_SAVED_TYPE$appWidgetId")
    prefs.apply()
}
