/*
 * Keeps the list of user profiles and the current profile as Gson JSON strings in a
 * SharedPreferences file named after this class, with an in-memory copy of each. Reads parse the
 * stored JSON once and then return the cached object; writes replace the cache first and then save
 * the JSON with apply(). When nothing is stored or parsing fails, reads return null and leave the
 * cache unset, so the next read tries again.
 */
package by.pribevia.cctv.ui.utils.manager

import android.content.Context
import android.content.SharedPreferences
import by.pribevia.cctv.data.ProfileUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ProfileStorage(private val context: Context) {

    private val PROFILE_USER_LIST = "PROFILE_USER_LIST"
    private val PROFILE_USER = "PROFILE_USER"


    private var sharedPreferences: SharedPreferences? = null

    fun getProfileData(): List<ProfileUser>? {
        return try {
            // An absent key gives a null string and a null result, which makes the !! below throw
            // and the method return null.
            if (profileList == null) {
                val string = sharedPreferences?.getString(PROFILE_USER_LIST, null)
                val type = object : TypeToken<List<ProfileUser>>() {}.type
                profileList = gson?.fromJson(string, type)
            }
            profileList!!
        } catch (ex: Exception) {
            ex.message
            null
        }
    }

    /**
     * Passing null stores the JSON text null, which reads back as null.
     */
    fun setProfileData(value: List<ProfileUser>?) {
        profileList = value
        val string = gson?.toJson(value)
        sharedPreferences?.edit()?.putString(PROFILE_USER_LIST, string)?.apply()
    }

    private var currentProfile: ProfileUser? = null
    var profile: ProfileUser?
        get() {
            return try {
                if (currentProfile == null) {
                    val string = sharedPreferences?.getString(PROFILE_USER, null)
                    val type = object : TypeToken<ProfileUser>() {}.type
                    currentProfile = gson?.fromJson(string, type)
                }
                currentProfile!!
            } catch (ex: Exception) {
                ex.message
                null
            }
        }
        set(value) {
            currentProfile = value
            val string = gson?.toJson(value)
            sharedPreferences?.edit()?.putString(PROFILE_USER, string)?.apply()
        }

    private var gson: Gson? = Gson()

    init {
        // Runs after the fields above it are initialised and before profileList, which only starts
        // as null, so the file is open before any read.
        sharedPreferences = context.getSharedPreferences(
            ProfileStorage::class.java.simpleName,
            Context.MODE_PRIVATE,
        )
    }

    private var profileList: List<ProfileUser>? = null

}
