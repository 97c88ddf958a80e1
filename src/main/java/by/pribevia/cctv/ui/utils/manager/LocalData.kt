/*
 * Persists app settings and localized UI strings in one private SharedPreferences file, storing
 * lists and filters as Gson JSON text. setPrefs must run before any accessor, since every read and
 * write dereferences prefs with !!. Server dictionary data is merged key by key into what was
 * stored before, while client dictionary data comes from a bundled asset chosen by language. Both
 * dictionaries are cached in memory after the first read. getStringForLayoutByKey resolves a UI
 * string by checking server data before client data.
 */
package by.pribevia.cctv.ui.utils.manager

import android.content.Context
import android.content.SharedPreferences

import by.pribevia.cctv.App

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.sysanex.aipixmobilesdk.models.CameraIssue
import com.sysanex.aipixmobilesdk.models.EventType
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters

import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale

import logcat.LogPriority
import logcat.logcat

import org.json.JSONException
import org.json.JSONObject

/**
 * Being a singleton, its caches and prefs handle are shared by every caller in the process.
 */
object LocalData {

    private const val JSON_SERVER = "json"
    private const val JSON_CLIENT = "JSON_CLIENT"
    const val TOKEN = "token"
    private const val CAMERA_ISSUES = "CAMERA_ISSUES"
    private const val VIDEO_RATES = "VIDEO_RATES"
    private const val MARK_TYPES = "MARK_TYPES"
    private const val EVENT_TYPES = "EVENT_TYPES"
    private const val ANALYTIC_TYPES = "ANALYTIC_TYPES"
    private const val ANALYTIC_CASES = "ANALYTIC_CASES"
    private const val ANALYTIC_FILTERS = "ANALYTIC_FILTERS"
    private const val APP_LANGUAGE = "APP_LANGUAGE"
    private const val LAST_DISPLAYED_LANGUAGE = "LAST_DISPLAYED_LANGUAGE"

    /**
     * Stays null until setPrefs runs, and any property access before then throws a
     * NullPointerException.
     */
    private var prefs: SharedPreferences? = null
    private val gson = Gson()
    /**
     * Caches the merged server dictionary, filled lazily by getJsonDataServer or replaced directly
     * by saveDataServer.
     */
    private var data: JsonObject? = null
    /**
     * Caches the client dictionary, so a later saveDataLocal replaces it without a read back from
     * prefs.
     */
    private var dataClient: JsonObject? = null
    const val RU = "ru"
    const val EN = "en"
    const val emptyObject = "{}"


    /**
     * The preferences file is named after this object's class simple name and opened in private
     * mode through the App instance.
     */
    fun setPrefs() {
        prefs = App.instance.getSharedPreferences(this::class.java.simpleName, Context.MODE_PRIVATE)
    }

    /**
     * Returns an empty list when nothing is stored, but unlike the getters below, a stored empty
     * list is returned as is.
     */
    var cameraIssues: ArrayList<CameraIssue>
        get() {
            val json = prefs!!.getString(CAMERA_ISSUES, null)
            val type = object : TypeToken<ArrayList<CameraIssue>>() {}.type
            return if (json != null) gson.fromJson(json, type) else arrayListOf()
        }
        set(value) {
            val json = gson.toJson(value)
            prefs!!.edit().putString(CAMERA_ISSUES, json).apply()
        }

    /**
     * Both a missing value and a stored empty list fall back to the five default rates from 0.5 to
     * 8.0, so callers never get an empty list.
     */
    var videoRates: ArrayList<Double>
        get() {
            val json = prefs!!.getString(VIDEO_RATES, null)
            val type = object : TypeToken<ArrayList<Double>>() {}.type
            if (json != null) {
                val list: ArrayList<Double> = gson.fromJson(json, type)
                if (list.isNotEmpty()) return list
            }
            return arrayListOf(0.5, 1.0, 2.0, 4.0, 8.0)
        }
        set(value) {
            val json = gson.toJson(value)
            prefs!!.edit().putString(VIDEO_RATES, json).apply()
        }

    var analyticEvents: ArrayList<EventType>
        get() {
            val json = prefs!!.getString(EVENT_TYPES, null)
            val type = object : TypeToken<ArrayList<EventType>>() {}.type
            if (json != null) {
                val list: ArrayList<EventType> = gson.fromJson(json, type)
                if (list.isNotEmpty()) return list
            }
            return arrayListOf()
        }
        set(value) {
            val json = gson.toJson(value)
            prefs!!.edit().putString(EVENT_TYPES, json).apply()
        }

    /**
     * Falls back to a single EventType named "mark" when nothing or an empty list is stored.
     */
    var markTypes: ArrayList<EventType>
        get() {
            val json = prefs!!.getString(MARK_TYPES, null)
            val type = object : TypeToken<ArrayList<EventType>>() {}.type
            if (json != null) {
                val list: ArrayList<EventType> = gson.fromJson(json, type)
                if (list.isNotEmpty()) return list
            }
            return arrayListOf(EventType(name = "mark"))
        }
        set(value) {
            val json = gson.toJson(value)
            prefs!!.edit().putString(MARK_TYPES, json).apply()
        }

    var analyticCases: ArrayList<EventType>
        get() {
            val json = prefs!!.getString(ANALYTIC_CASES, null)
            val type = object : TypeToken<ArrayList<EventType>>() {}.type
            if (json != null) {
                val list: ArrayList<EventType> = gson.fromJson(json, type)
                if (list.isNotEmpty()) return list
            }
            return arrayListOf()
        }
        set(value) {
            val json = gson.toJson(value)
            prefs!!.edit().putString(ANALYTIC_CASES, json).apply()
        }

    var analyticTypes: ArrayList<EventType>
        get() {
            val json = prefs!!.getString(ANALYTIC_TYPES, null)
            val type = object : TypeToken<ArrayList<EventType>>() {}.type
            if (json != null) {
                val list: ArrayList<EventType> = gson.fromJson(json, type)
                if (list.isNotEmpty()) return list
            }
            return arrayListOf()
        }
        set(value) {
            val json = gson.toJson(value)
            prefs!!.edit().putString(ANALYTIC_TYPES, json).apply()
        }

    /**
     * Returns a default-constructed filter object when nothing has been saved.
     */
    var analyticFilters: VideocontrolEventFilters
        get() {
            val json = prefs!!.getString(ANALYTIC_FILTERS, null)
            val type = object : TypeToken<VideocontrolEventFilters>() {}.type
            return if (json != null) gson.fromJson(json, type) else VideocontrolEventFilters()
        }
        set(value) {
            val json = gson.toJson(value)
            prefs!!.edit().putString(ANALYTIC_FILTERS, json).apply()
        }

    /**
     * Newer keys win over stored ones because they are put last, so stored {"a":1,"b":2} plus
     * input {"b":3} gives {"a":1,"b":3}. Invalid input throws before the cache or prefs change,
     * and the exception is only printed.
     */
    fun saveDataServer(json: String) {
        try {
            val jsonObject = JSONObject()

            // Add previous
            val dataPrev = getJsonDataServer()
            if (dataPrev != null) {
                val dataPrevJson = JSONObject(dataPrev.toString())
                val names: Iterator<String>? = dataPrevJson.keys()
                while (names?.hasNext() == true) {
                    val name: String = names.next()
                    jsonObject.put(name, dataPrevJson.get(name))
                }
            }

            // Add new
            val dataNew = JSONObject(json)
            val names: Iterator<String>? = dataNew.keys()
            while (names?.hasNext() == true) {
                val name: String = names.next()
                jsonObject.put(name, dataNew.get(name))
            }

            // The merged org.json object goes through its text form to become a Gson JsonObject
            // for the cache.
            data = JsonParser().parse(jsonObject.toString()) as JsonObject
            val dataJson = gson.toJson(data)
            prefs!!.edit().putString(JSON_SERVER, dataJson).apply()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Any failure, such as unreadable or unparsable asset text, is printed and leaves the previous
     * client data in place.
     */
    fun saveDataLocal(context: Context?) {
        try {
            val json = context?.let { loadJSONFromAsset(it) }
            dataClient = JsonParser().parse(json) as JsonObject
            // Serializing the String itself stores it as a quoted, escaped JSON string literal
            // rather than an object, which is why getJsonDataClient has to unwrap it.
            val dataJson = gson.toJson(json)
            prefs!!.edit().putString(JSON_CLIENT, dataJson).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only "ru" selects the Russian dictionary, and every other language value, including unknown
     * ones, loads the English file.
     */
    private fun loadJSONFromAsset(context: Context): String {
        var json: String
        try {
            val file: String = if (chosenLanguage == RU) {
                "dictionary_ru.json"
            } else {
                "dictionary_en.json"
            }
            val inputStream = context.assets.open(file)
            logcat(LogPriority.DEBUG) {
                "getChosenLanguage() = $chosenLanguage"
            }
            // The buffer is sized from available() and filled by a single read call before the
            // bytes are decoded as UTF-8.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            // On an IOException the caller gets an empty string instead of the exception.
            return ""
        }
        return json
    }

    /**
     * The integer is kept under the "token" key, which is the same key that TOKEN exposes
     * publicly, and it reads 0 when unset.
     */
    var revision: Int
        get() {
            return prefs!!.getInt(TOKEN, 0)
        }
        set(value) {
            prefs!!.edit().putInt(TOKEN, value).apply()
        }

    /**
     * Returns null when nothing is stored, because Gson yields null for null input, and it keeps
     * retrying the prefs read until data is found.
     */
    private fun getJsonDataServer(): JsonObject? {
        try {
            if (data == null) {
                val jsonDataObject = prefs!!.getString(JSON_SERVER, null)
                val type = object : TypeToken<JsonObject>() {}.type
                data = gson.fromJson(jsonDataObject, type)
            }
            return data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun getJsonDataClient(): JsonObject? {
        try {
            // The first attempt handles a stored plain object, and the catch below handles the
            // quoted-string form written by saveDataLocal.
            if (dataClient == null) {
                val jsonDataObject = prefs!!.getString(JSON_CLIENT, null)
                val type = object : TypeToken<JsonObject>() {}.type
                dataClient = gson.fromJson(jsonDataObject, type)
            }
            return dataClient
        } catch (_: JsonSyntaxException) {
            // Client data is stored as a JSON string; unwrap it before parsing the object
            val jsonDataObject = prefs!!.getString(JSON_CLIENT, null)
            // The stored text is read as a JSON string primitive, and its content is then parsed a
            // second time as the actual object.
            val type = object : TypeToken<JsonPrimitive>() {}.type
            val json: JsonPrimitive = gson.fromJson(jsonDataObject, type)
            dataClient = gson.fromJson(json.asString.toString(), object : TypeToken<JsonObject>() {}.type)
            return dataClient
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Looks in server data first and falls back to client data when there is no server data or
     * that lookup gives null or empty. A missing "title" returns "title", which is non-empty, so the
     * client is never consulted. A missing "btn_ok" returns "", which moves the lookup to the client.
     */
    fun getStringForLayoutByKey(key: String): String {
        // keySave is null when there is no server data, and it is also null when the lookup fails,
        // which both route to the client.
        val keySave = getJsonDataServer()?.let { getByKeyOrKeySave(it, key) }
        val string = if (keySave.isNullOrEmpty()) {
            getByKeyOrKeySave(getJsonDataClient(), key)
        } else {
            getByKeyOrKeySave(getJsonDataServer(), key)
        }
        return string ?: ""
    }

    /**
     * A value that is not a primitive, such as a nested object, array or JSON null, makes asString
     * throw and gives null. A missing key gives "" if it contains an underscore and otherwise the
     * key itself.
     */
    private fun getByKeyOrKeySave(jsonObject: JsonObject?, key: String): String? {
        return try {
            val result = jsonObject?.get(key)?.asString
            if (result == null) {
                if (key.contains("_")) "" else key
            } else result
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The property getter is renamed on the JVM so this explicit function can keep the
     * getChosenLanguage name without a signature clash.
     */
    fun getChosenLanguage(): String = chosenLanguage

    @get:JvmName("chosenLanguageValue")
    var chosenLanguage: String
        get() {
            var appLanguage = getAppLanguage()
            if (appLanguage.isEmpty()) {
                appLanguage = if (Locale.getDefault().language != RU) {
                    EN
                } else {
                    RU
                }
            }
            return appLanguage
        }
        set(value) {
            setAppLanguage(value)
        }

    /**
     * The check is true if either dictionary has stored text other than the literal "{}", and it
     * looks only at prefs and never at the in-memory caches.
     */
    fun isDataPrefsExist(): Boolean {
            val jsonServer = prefs!!.getString(JSON_SERVER, null)
            val jsonClient = prefs!!.getString(JSON_CLIENT, null)
            return (jsonServer != null && jsonServer != emptyObject) || (jsonClient != null && jsonClient != emptyObject)
        }

    /**
     * This value is stored under its own key, separate from APP_LANGUAGE, so it can differ from
     * chosenLanguage.
     */
    var displayedLanguage: String
        // Reads "" when no language has been recorded.
        get() = prefs!!.getString(LAST_DISPLAYED_LANGUAGE, "")!!
        set(language) = prefs!!.edit().putString(LAST_DISPLAYED_LANGUAGE, language).apply()

    private fun setAppLanguage(language: String) {
        prefs!!.edit().putString(APP_LANGUAGE, language).apply()
    }

    private fun getAppLanguage(): String {
        // An empty result means no choice has been stored, and chosenLanguage treats that case as
        // a signal to use the device locale.
        return prefs!!.getString(APP_LANGUAGE, "")!!
    }
}
