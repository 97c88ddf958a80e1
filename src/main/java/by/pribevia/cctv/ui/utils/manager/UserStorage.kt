/*
 * Keeps the signed-in user's session data in SharedPreferences, with an in-memory cache for each
 * value: a device id, the auth token, the user object as Gson JSON, a call id, a
 * location-permission flag and a first-launch flag. Each getter fills its cached field from
 * storage on first read, and each setter updates both the field and storage. The device id lives
 * in a separate "Utils" file. logout wipes that file, the main file and the cached fields, but
 * leaves the first-launch file untouched.
 */
package by.pribevia.cctv.ui.utils.manager

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.text.TextUtils

import by.pribevia.cctv.ui.utils.isHuawei

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sysanex.aipixmobilesdk.models.VideocontrolUser

class UserStorage(private val context: Context) {

    private val UTILS = "Utils"
    private val RANDOM_UUID_CALL = "RANDOM_UUID_CALL"
    private val TOKEN = "token"
    private val USER = "user"
    private val PERMISSION_LOCATION_CHECKED = "PERMISSION_LOCATION_CHECKED"
    private val FIRST_LAUNCH = "FIRST_LAUNCH"
    private var randomUuid: String? = null
    private var uuID: String? = null
    private var tokenUser: String? = null
    private var userDATA: VideocontrolUser? = null
    private var gson: Gson? = null

    // ------------------ UUID ------------------
    private var sharedPreferences: SharedPreferences? = null

    val uuid: String
        get() {
            // When the cache is empty, the id is read from the "Utils" file. If nothing is stored
            // there, ANDROID_ID is used and saved, so later reads return the same value.
            if (TextUtils.isEmpty(uuID)) {
                var id = context.getSharedPreferences(UTILS, Context.MODE_PRIVATE)?.getString(UTILS, null)
                if (TextUtils.isEmpty(id)) {
                    id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    context.getSharedPreferences(UTILS, Context.MODE_PRIVATE)?.edit()?.putString(UTILS, id)?.apply()
                }
                uuID = id
            }
            return uuID ?: ""
        }


  // ------------------ FIRST LAUNCH ------------------
    private var sharedPreferencesLaunch: SharedPreferences? = null
    /**
     * Reads true until setFirstLaunch(false) or firstLaunchLoaded is called, and also when the
     * file was not opened.
     */
    val isFirstLaunch: Boolean
        get() = sharedPreferencesLaunch?.getBoolean(FIRST_LAUNCH, true) ?: true

    fun setFirstLaunch(value: Boolean) {
        sharedPreferencesLaunch?.edit()?.putBoolean(FIRST_LAUNCH, value)?.apply()
    }

    fun firstLaunchLoaded() {
        setFirstLaunch(false)
    }

    // ------------------ other ------------------
    init {
        // Files are named after the class, giving "UserStorage" and "UserStoragetutorial". Because
        // the first-launch flag is in the second file, logout's clear() on the first does not
        // reset it.
        context.getSharedPreferences(javaClass.simpleName, Context.MODE_PRIVATE)?.let { sharedPreferences = it }

        context.getSharedPreferences(javaClass.simpleName + "tutorial", Context.MODE_PRIVATE)?.let {
            sharedPreferencesLaunch = it
        }
        gson = Gson()
    }

    fun logout() {
        sharedPreferences?.edit()?.clear()
                ?.apply()
        clearUUID()
        userDATA = null
        tokenUser = null
        randomUuid = null
        // The Firebase messaging token is deleted only when context.isHuawei() returns false.
        if (!context.isHuawei()) {
            FirebaseMessaging.getInstance().deleteToken()
        }
    }

    fun getToken(): String {
        // An unset token reads as "" and is cached. setToken ignores empty values, so only logout
        // resets it.
        if (tokenUser == null) {
            tokenUser = sharedPreferences?.getString(TOKEN, "")
        }
        return tokenUser!!
    }

    /**
     * The JvmName renames give the property accessors the JVM name tokenValue, avoiding a
     * signature clash with the explicit getToken and setToken.
     */
    @get:JvmName("tokenValue")
    @set:JvmName("tokenValue")
    var token: String
        get() = getToken()
        set(value) = setToken(value)

    fun setToken(value: String) {
        if (TextUtils.isEmpty(value)) return
        tokenUser = value
        sharedPreferences?.edit()?.putString(TOKEN, tokenUser)?.apply()

    }

    fun getUserData(): VideocontrolUser? = userData

    @get:JvmName("userDataValue")
    @set:JvmName("userDataValue")
    var userData: VideocontrolUser?
        set(value) = setUserData(value)
        get() {
            try {
                // A missing entry gives null JSON, which Gson turns into null, so the lookup
                // repeats on every call until a user is stored. A parse exception returns null
                // without caching anything.
                if (userDATA == null) {
                    val json = sharedPreferences?.getString(USER, null)
                    val type = object : TypeToken<VideocontrolUser>() {}.type
                    userDATA = gson?.fromJson(json, type)
                }
                return userDATA
            } catch (ex: Exception) {
                ex.message
                return null
            }

        }

    fun setUserData(value: VideocontrolUser?) {
        userDATA = value
        // Passing null stores the JSON text "null", which reads back as null.
        val json = gson?.toJson(value)
        sharedPreferences?.edit()?.putString(USER, json)?.apply()
    }

    fun setPermissionNeverAskAgain(isChecked: Boolean) {
        sharedPreferences?.edit()?.putBoolean(PERMISSION_LOCATION_CHECKED, isChecked)?.apply()
    }

    fun getPermissionStateNeverAskAgain(): Boolean {
        try {
            return sharedPreferences?.getBoolean(PERMISSION_LOCATION_CHECKED, false)!!
        } catch (ex: Exception) {
            ex.message
            return false
        }

    }

    fun clearUUID() {
        uuID = null
        // Clears the whole "Utils" file, so the next uuid read falls back to ANDROID_ID.
        context.getSharedPreferences(UTILS, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }

    fun getRandomUuidForCall(): String {
        // Uses the same caching as the token: "" when unset, and setRandomUuidForCall ignores
        // empty values.
        if (randomUuid == null) {
            randomUuid = sharedPreferences?.getString(RANDOM_UUID_CALL, "")
        }
        return randomUuid!!
    }

    fun setRandomUuidForCall(value: String) {
        if (TextUtils.isEmpty(value)) return
        randomUuid = value
        sharedPreferences?.edit()?.putString(RANDOM_UUID_CALL, randomUuid)?.apply()
    }
}
