/*
 * Exposes values kept in four Android SharedPreferences files, plus a list of .jpg files under
 * external storage, to Dart code over the "android_migration" method channel, and can clear those
 * preference files. configureChannel registers one handler that sends each method name to a
 * private reader. Each reader opens its own preference file, reads fixed keys with defaults and
 * replies with a Map<String, String?>. The "user" entry of the user file is used twice:
 * getUserData returns it as raw text, and getImages parses it as JSON to choose the folder to
 * scan.
 */
package by.pribevia.cctv.vms

import android.content.Context
import android.util.Log
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONObject

class SharedPreferenceMigrationChannel {
    /**
     * Preference file names. removeData clears these three files and also the file named after the
     * package.
     */
    val nameSharedPreferencesProfile = "ProfileStorage"
    val nameSharedPreferencesUser = "UserStorage"
    val nameSharedPreferencesLocal = "LocalData"

    /**
     * Every call replies at once with result.success, except unknown method names, which get
     * notImplemented. On the Dart side that shows up as MissingPluginException.
     */
    fun configureChannel(flutterEngine: FlutterEngine, context: Context) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "android_migration")
            .setMethodCallHandler { call, result ->
                Log.d("AndroidMigration 1", "call = ${call.method}")
                when (call.method) {
                    "getLocalData" -> {
                        val response = getLocalData(context)
                        result.success(response)
                    }
                    "getProfileData" -> {
                        val response = getProfileData(context)
                        result.success(response)
                    }
                    "getAppData" -> {
                        val response = getAppData(context)
                        result.success(response)
                    }
                    "getImages" -> {
                        val response = getImages(context)
                        result.success(response)
                    }
                    "removeData" -> {
                        val response = removeData(context)
                        result.success(response)
                    }
                    "getUserData" -> {
                        val response = getUserData(context)
                        result.success(response)
                    }
                    else -> result.notImplemented()
                }
            }
    }

    private fun getProfileData(context: Context): Map<String, String?> {
        val sharedPreferences =
            context.getSharedPreferences(nameSharedPreferencesProfile, Context.MODE_PRIVATE)
        // The "" default means a missing key comes back as an empty string, not null. The map
        // values are nullable only because getString's return type is.
        val user = sharedPreferences.getString("PROFILE_USER", "")
        val users = sharedPreferences.getString("PROFILE_USER_LIST", "")
        return mapOf(
            "PROFILE_USER" to user,
            "PROFILE_USER_LIST" to users
        )
    }

    private fun getUserData(context: Context): Map<String, String?> {
        val sharedPreferences =
            context.getSharedPreferences(nameSharedPreferencesUser, Context.MODE_PRIVATE)
        val user = sharedPreferences.getString("user", "")
        val token = sharedPreferences.getString("token", "")
        return mapOf(
            "user" to user,
            "token" to token
        )
    }

    private fun getAppData(context: Context): Map<String, String?> {
        val sharedPreferences =
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // The stored key STREAM_QUALITY is returned under VIDEO_QUALITY. On a fresh install the
        // reply is
        // {"VIDEO_QUALITY":"high","NEED_VIBRATION":"true","PERSONAL_DATA_PROCESSING_AGREEMENT":"false"}.
        val videoQuality = sharedPreferences.getString("STREAM_QUALITY", "high")
        val needVibration = sharedPreferences.getBoolean("NEED_VIBRATION", true)
        val personalDataProcessingAgreement = sharedPreferences.getBoolean("PERSONAL_DATA_PROCESSING_AGREEMENT", false)
        return mapOf(
            "VIDEO_QUALITY" to videoQuality,
            "NEED_VIBRATION" to needVibration.toString(),
            "PERSONAL_DATA_PROCESSING_AGREEMENT" to personalDataProcessingAgreement.toString()
        )
    }

    private fun getLocalData(context: Context): Map<String, String?> {
        val sharedPreferences = context.getSharedPreferences(nameSharedPreferencesLocal, Context.MODE_PRIVATE)
        val language = sharedPreferences.getString("APP_LANGUAGE", "")
        return mapOf(
            "APP_LANGUAGE" to language

        )
    }

    private fun getImages(context: Context): Map<String, String?> {
        val appName = context.getString(R.string.app_folder_name)
        var personId = ""
        val sharedPreferences =
            context.getSharedPreferences(nameSharedPreferencesUser, Context.MODE_PRIVATE)
        val userJson = sharedPreferences.getString("user", "")
        // Parse errors are swallowed, so malformed JSON or a missing "id" leaves personId empty,
        // and the method returns an empty map. optString also turns a numeric id into text:
        // {"id":42} gives "42".
        if (!userJson.isNullOrEmpty()) {
            try {
                val user = JSONObject(userJson)
                personId = user.optString("id", "")
            } catch (e: Exception) {
            }
        }
        var folderPath: File?
        if (personId.isEmpty()) {
            return emptyMap()
        } else {
            // With personId "42" the folder is <external files dir>/<app_folder_name>/42/.
            folderPath =
                File(context.getExternalFilesDir(null), "$appName/$personId/")
        }
        val images = mutableMapOf<String, String?>()
        if (folderPath.exists() && folderPath.isDirectory) {
            // listFiles returns null if the directory cannot be read, and the safe call then
            // leaves the map empty.
            val files = folderPath.listFiles()
            files?.forEach { file ->
                if (file.isFile && file.name.endsWith(".jpg")) {
                    images[file.name] = file.absolutePath
                }
            }
        }
        return images
    }

    private fun removeData(context: Context): Map<String, String?> {
        // apply() clears the in-memory values at once but writes to disk in the background, so the
        // reply can be sent before the files are rewritten.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().clear()
                .apply()
        context.getSharedPreferences(nameSharedPreferencesProfile, Context.MODE_PRIVATE).edit().clear()
                .apply()
        context.getSharedPreferences(nameSharedPreferencesUser, Context.MODE_PRIVATE).edit().clear().apply()
        context.getSharedPreferences(nameSharedPreferencesLocal, Context.MODE_PRIVATE).edit().clear().apply()
        return emptyMap()
    }
}
