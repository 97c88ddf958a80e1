/*
 * Hosts the Flutter UI and bridges it to the home-screen widgets and a few system services.
 * configureFlutterEngine registers the method channels. Dart calls on the settings channel store
 * shared values through the save* extensions and refresh WidgetActivity widgets. The audio channel
 * toggles microphone mute, and the battery channel reports power-save mode. In the other
 * direction, widget taps that arrive as intents in onCreate or onNewIntent become calls on the
 * callback channel, which exists only after the engine is configured. appWidgetId, read once in
 * onCreate, gates both the click handling and the widget refreshes.
 */
package by.pribevia.cctv.vms

import android.app.KeyguardManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

import by.pribevia.cctv.vms.widgets.WidgetActivity
import by.pribevia.cctv.vms.widgets.saveHasPermissionIntercom
import by.pribevia.cctv.vms.widgets.saveLanguage
import by.pribevia.cctv.vms.widgets.saveToken
import by.pribevia.cctv.vms.widgets.saveTranslations
import by.pribevia.cctv.vms.widgets.saveUrl
import by.pribevia.cctv.vms.widgets.saveUserId
import by.pribevia.cctv.vms.widgets.saveUserStatus

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.reactivex.disposables.CompositeDisposable

import org.json.JSONObject

/**
 * Channel and method names are matched as plain strings against the Dart side. A mismatched method
 * name on the settings or audio channel fails silently, because those handlers answer success for
 * any method.
 */
const val CALLBACK_CHANNEL = "native_widget_channel"
const val OPEN_CAMERA_METHOD = "open_camera"
const val OPEN_CAMERAS_LIST_METHOD = "open_cameras_list"
const val OPEN_INTERCOMS_LIST_METHOD = "open_intercoms_list"
const val OPEN_INTERCOMS_KEYS_LIST_METHOD = "open_intercom_keys"

const val SETTINGS_CHANNEL = "widget_settings_channel"
const val UPDATE_ALL_WIDGETS_METHOD = "update_all_widgets"
const val UPDATE_CAMERAS_WIDGETS_METHOD = "update_cameras_widget"
const val UPDATE_INTERCOM_WIDGETS_METHOD = "update_intercom_widget"
const val UPDATE_KEY_WIDGETS_METHOD = "update_key_widget"
const val SET_TOKEN_METHOD = "set_shared_token"
const val SET_USER_STATUS_METHOD = "set_shared_user_status"
const val SET_PERMISSION_INTERCOM_METHOD = "set_shared_permission_intercom"
const val SET_URL_METHOD = "set_shared_url"
const val SET_LANGUAGE_METHOD = "set_shared_language"
const val SET_USER_ID_METHOD = "set_shared_user_id"
const val SET_TRANSLATIONS_METHOD = "set_shared_translations"
const val AUDIO_SETTINGS_CHANNEL = "audio_settings_channel"
const val MUTE_MICROPHONE_METHOD = "mute_microphone"

const val BATTERY_SAVE_MODE_CHANNEL = "battery_save_mode_channel"
const val BATTERY_SAVE_METHOD = "get_battery_mode"

class MainActivity : FlutterActivity() {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch intent carried EXTRA_APPWIDGET_ID. It is
     * assigned only in onCreate, so a launch with a widget id turns off click handling and
     * refreshes for the life of this activity.
     */
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Null until configureFlutterEngine runs, and the safe calls in handleWidgetClicks drop a tap
     * while it is null.
     */
    private var callbackChannel: MethodChannel? = null
    /**
     * Held as a field so that onRequestPermissionsResult can forward system results to the same
     * instance that stored the pending Dart result.
     */
    private val permissionsChannel = PermissionsChannel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if (bundle != null) {
            // INVALID_APPWIDGET_ID means no widget id; widget clicks and widget refreshes below run
            // only while it stays so.
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // A reopen from the recents list carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and
        // redelivers the original intent, so this flag keeps an old widget tap from being
        // replayed.
        val launchedFromHistory = ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
        // A second copy started on top of an existing task without a widget id closes at once and
        // leaves the running instance in charge.
        if (!isTaskRoot && appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID && !launchedFromHistory) {
            handleWidgetClicks(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onStart reads the ring-push flag from the latest intent.
        setIntent(intent)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            handleWidgetClicks(intent)
        }
    }

    /**
     * Extras are checked in a fixed order: camera id, cameras list, intercoms list, then intercom
     * key id, and only the first match is sent. The camera id arrives as a string and goes out as
     * JSON, so extra "7" becomes {"id":7} for open_camera. The key id is an int extra, and its
     * default of -1 when absent sends nothing.
     */
    private fun handleWidgetClicks(intent: Intent) {
        val cameraId = intent.getStringExtra("WIDGET_EXTRA_CAMERA_ID")
        if (cameraId != null) {
            val id = cameraId.toInt()
            val camera = mapOf("id" to id)
            callbackChannel?.invokeMethod(OPEN_CAMERA_METHOD, JSONObject(camera).toString())
        } else if (intent.getBooleanExtra("WIDGET_EXTRA_SHOW_CAMERAS_LIST", false)) {
            callbackChannel?.invokeMethod(OPEN_CAMERAS_LIST_METHOD, null)
        } else if (intent.getBooleanExtra("WIDGET_EXTRA_SHOW_INTERCOMS_LIST", false)) {
            callbackChannel?.invokeMethod(OPEN_INTERCOMS_LIST_METHOD, null)
        } else {
            val keyClickId = intent.getIntExtra("WIDGET_EXTRA_INTERCOM_KEY_ID", -1)
            Log.d("MainActivity", "keyClickId = $keyClickId")
            if (keyClickId != -1) {
                val key = mapOf("id" to keyClickId)
                callbackChannel?.invokeMethod(OPEN_INTERCOMS_KEYS_LIST_METHOD, JSONObject(key).toString())
            }
        }
    }

    override fun onStart() {
        val isNotificationPush = intent.getBooleanExtra("is_ring_push", false)

        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val isKeyguardLocked = keyguardManager.isKeyguardLocked()

        // The activity shows over the lock screen only for a ring push while the device is locked.
        // Every other start turns this off, so ordinary launches stay behind the keyguard.
        setShowWhenLocked(isNotificationPush && isKeyguardLocked)
        super.onStart()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val xiaomiSettingsChannel: XiaomiSettingsChannel = XiaomiSettingsChannel()
        // The helper channels get the context, while permissionsChannel gets the activity itself
        // because it must request permissions through it.
        xiaomiSettingsChannel.configureChannel(flutterEngine, this.context)
        val sharedPreferenceMigrationChannel = SharedPreferenceMigrationChannel()
        sharedPreferenceMigrationChannel.configureChannel(flutterEngine, this.context)
        permissionsChannel.configureChannel(flutterEngine, this)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, SETTINGS_CHANNEL).setMethodCallHandler { call, result ->
            val args = call.arguments as? Map<*, *> ?: emptyMap<Any, Any>()
            when (call.method) {
                UPDATE_CAMERAS_WIDGETS_METHOD -> this@MainActivity.updateCamerasWidgets()
                UPDATE_KEY_WIDGETS_METHOD -> this@MainActivity.updateKeysWidgets()
                UPDATE_INTERCOM_WIDGETS_METHOD -> this@MainActivity.updateIntercomsWidgets()
                SET_PERMISSION_INTERCOM_METHOD -> this@MainActivity.setPermissionIntercom(args)
                SET_URL_METHOD -> this@MainActivity.setUrl(args)
                SET_LANGUAGE_METHOD -> this@MainActivity.setLanguage(args)
                SET_USER_ID_METHOD -> this@MainActivity.setUserId(args)
                SET_TRANSLATIONS_METHOD -> this@MainActivity.setTranslations(args)
                SET_USER_STATUS_METHOD -> this@MainActivity.setUserStatus(args)
                SET_TOKEN_METHOD -> this@MainActivity.setToken(args)
                UPDATE_ALL_WIDGETS_METHOD -> this@MainActivity.updateAllWidgets()
            }
            // Every call, including an unrecognised method name, is answered with success(null),
            // and no value goes back to Dart.
            result.success(null)
        }

        // No handler is set here, because this channel is used only to call into Dart from
        // handleWidgetClicks.
        callbackChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CALLBACK_CHANNEL)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, AUDIO_SETTINGS_CHANNEL).setMethodCallHandler { call, result ->
            when (call.method) {
                MUTE_MICROPHONE_METHOD -> {
                    // An argument that is not a boolean becomes null, and muteMicrophone ignores
                    // it.
                    this@MainActivity.muteMicrophone(call.arguments as? Boolean)
                }
            }
            result.success(null)
        }

        // Unlike the two handlers above, this one answers notImplemented for unknown methods.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, BATTERY_SAVE_MODE_CHANNEL).setMethodCallHandler { call, result ->
            when (call.method) {
                BATTERY_SAVE_METHOD -> {
                    val isBatterySaveMode = isBatterySaveModeEnabled(this.context)
                    Log.d("BatterySaveMode", "Device: ${Build.MANUFACTURER} ${Build.MODEL}")
                    Log.d("BatterySaveMode", "Android version: ${Build.VERSION.RELEASE}")
                    Log.d("BatterySaveMode", "Standard power save mode: $isBatterySaveMode")

                    result.success(isBatterySaveMode)
                }

                else -> result.notImplemented()
            }
        }
    }

    /**
     * On Xiaomi, Huawei and Honor the vendor setting decides instead of PowerManager. Every other
     * manufacturer, and a null MANUFACTURER (mapped to ""), falls through to isPowerSaveMode.
     */
    fun isBatterySaveModeEnabled(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

        when(Build.MANUFACTURER?.lowercase() ?: ""){
            "xiaomi" -> {
                try {
                    // A missing key reads as the default 0, so Xiaomi reports false rather than
                    // asking PowerManager. Only a stored 1 counts as on.
                    val xiaomiSetting = Settings.System.getInt(context.contentResolver, "POWER_SAVE_MODE_OPEN", 0)
                    return xiaomiSetting == 1
                } catch (e: Settings.SettingNotFoundException) {
                    return powerManager.isPowerSaveMode
                }
            }
            "huawei", "honor" -> {
                try {
                    // A missing key yields -1, which matches neither brand's accepted values and
                    // gives false.
                    val huaweiValue = Settings.System.getInt(context.contentResolver, "SmartModeStatus", -1)
                    // Huawei accepts only status 4, Honor accepts 3 or 4
                    return if (Build.MANUFACTURER.lowercase() == "huawei") {
                        huaweiValue == 4
                    } else {
                        huaweiValue == 4 || huaweiValue == 3
                    }
                } catch (_: Settings.SettingNotFoundException) {
                    return powerManager.isPowerSaveMode
                }
            }
        }

        return powerManager.isPowerSaveMode
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded by hand so that the Dart call waiting in PermissionsChannel receives its
        // answer.
        permissionsChannel.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun setToken(data: Map<*, *>) {
        // A null token, including a missing or non-string value, also clears the stored user id.
        val token = data["token"] as? String
        this.context.saveToken(token)
        if (token == null) {
            this.context.saveUserId(null)
        }
    }

    private fun setUserStatus(data: Map<*, *>) {
        val userStatus = data["status"] as? String
        this.context.saveUserStatus(userStatus)
    }

    private fun setPermissionIntercom(data: Map<*, *>) {
        val permissionIntercom = data["permission_intercom"] as? Boolean
        // A missing or non-boolean value is stored as false, not null.
        this.context.saveHasPermissionIntercom(permissionIntercom ?: false)
    }

    private fun setUserId(data: Map<*, *>) {
        // A value that is not an Int is ignored and the previous id is kept. Only a null token in
        // setToken clears it.
        val userId = data["user_id"] as? Int
        if (userId != null) this.context.saveUserId(userId)
    }

    private fun setUrl(data: Map<*, *>) {
        val url = data["url"] as? String
        this.context.saveUrl(url)
    }

    private fun setLanguage(data: Map<*, *>) {
        val language = data["language"] as? String
        this.context.saveLanguage(language)
    }

    private fun setTranslations(data: Map<*, *>) {
        // Anything that is not a map is saved as null.
        val translations = data["translations"] as? Map<String, String>
        this.context.saveTranslations(translations)
    }

    /**
     * Refreshes all nine widget variants, while the per-group methods below each cover a subset.
     */
    private fun updateAllWidgets() {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            val context = this.context
            WidgetActivity.updateIntercom0Widget(context)
            WidgetActivity.updateIntercom1Widget(context)
            WidgetActivity.updateIntercom2Widget(context)
            WidgetActivity.updateCamera1Widget(context)
            WidgetActivity.updateCamera4Widget(context)
            WidgetActivity.updateCamera12Widget(context)
            WidgetActivity.updateKey0Widget(context)
            WidgetActivity.updateKey1Widget(context)
            WidgetActivity.updateKey2Widget(context)
        }
    }

    /**
     * Refreshes only the 4- and 12-camera widgets.
     */
    private fun updateCamerasWidgets() {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            val context = this.context
            WidgetActivity.updateCamera4Widget(context)
            WidgetActivity.updateCamera12Widget(context)
        }
    }

    private fun updateIntercomsWidgets() {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            val context = this.context
            WidgetActivity.updateIntercom0Widget(context)
            WidgetActivity.updateIntercom1Widget(context)
            WidgetActivity.updateIntercom2Widget(context)
        }
    }

    private fun updateKeysWidgets() {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            val context = this.context
            WidgetActivity.updateKey0Widget(context)
            WidgetActivity.updateKey1Widget(context)
            WidgetActivity.updateKey2Widget(context)
        }
    }

    /**
     * A null flag or a missing AudioManager leaves the microphone state unchanged.
     */
    private fun muteMicrophone(needMute: Boolean?) {
        if (needMute != null) {
            (this.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.apply {
                setMicrophoneMute(needMute)
            }
        }
    }
}
