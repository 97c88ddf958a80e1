/*
 * Drives MainActivity under Robolectric through its Flutter engine's channels, with the Dart
 * helper playing the app's side. Each test starts an activity, calls or listens on one channel,
 * then checks what the native side left behind: stored settings, widget views, messages sent to
 * Dart, lock-screen flags, audio and power state, a permission request or the native app's data.
 * Dart.call returns a list that fills only when the handler answers, so a test can read it later,
 * after it has supplied the user's reply.
 */
package by.pribevia.cctv.vms

import android.Manifest
import android.app.Application
import android.app.KeyguardManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.PowerManager
import android.widget.TextView
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.ui.utils.manager.Prefs
import by.pribevia.cctv.vms.widgets.WidgetIntercom0
import by.pribevia.cctv.vms.widgets.addWidgetIntercom0Id
import by.pribevia.cctv.vms.widgets.getHasPermissionIntercom
import by.pribevia.cctv.vms.widgets.getIsUserBlocked
import by.pribevia.cctv.vms.widgets.getLanguage
import by.pribevia.cctv.vms.widgets.getTranslation
import by.pribevia.cctv.vms.widgets.getUserId
import by.pribevia.cctv.vms.widgets.token
import by.pribevia.cctv.vms.widgets.url
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    /**
     * The Robolectric application; stored settings and system services are read back through it.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume. The default intent has no
     * extras.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Each call builds a new activity, so separate dart() calls talk to separate engines. Tests
     * that need the activity as well keep start()'s result instead.
     */
    private fun dart() = Dart(start().get().flutterEngine.dartExecutor)

    @Test
    fun settingsChannelStoresWhatDartSends() {
        val dart = dart()
        // Every setter gets a one-key map. The key names follow the method names, except for
        // translations.
        dart.call(SETTINGS_CHANNEL, "set_shared_url", mapOf("url" to "http://127.0.0.1:8080/"))
        dart.call(SETTINGS_CHANNEL, "set_shared_token", mapOf("token" to "token-1"))
        dart.call(SETTINGS_CHANNEL, "set_shared_user_id", mapOf("user_id" to 7))
        // The status "blocked" is read back through getIsUserBlocked(), so the expected list holds
        // true in this place.
        dart.call(SETTINGS_CHANNEL, "set_shared_user_status", mapOf("status" to "blocked"))
        dart.call(SETTINGS_CHANNEL, "set_shared_language", mapOf("language" to "ru"))
        dart.call(SETTINGS_CHANNEL, "set_shared_permission_intercom", mapOf("permission_intercom" to true))
        dart.call(SETTINGS_CHANNEL, "set_shared_translations", mapOf("translations" to mapOf("NOT_THIS_USER" to "Чужой виджет")))
        // The values are read through the widget-side accessors, so this checks that what the
        // channel stores is what the widgets read.
        assertEquals(
            listOf("http://127.0.0.1:8080/", "token-1", 7, true, "ru", true, "Чужой виджет"),
            with(app) { listOf(url, token, getUserId(app), getIsUserBlocked(), getLanguage(), getHasPermissionIntercom(), getTranslation("NOT_THIS_USER")) }
        )
    }

    @Test
    fun updateWidgetsRedrawsPlacedWidgets() {
        // The shadow lets the test place a widget without a launcher.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetIntercom0::class.java, R.layout.widget_intercom_0)
        // Registering the id is what makes this widget one that update_intercom_widget is expected
        // to redraw.
        app.addWidgetIntercom0Id(id)
        val dart = dart()
        // The expected empty text is this ERROR_AUTHORIZE translation, so the translations must be
        // stored before the update call.
        dart.call(SETTINGS_CHANNEL, "set_shared_translations", mapOf("translations" to mapOf("ERROR_AUTHORIZE" to "Войдите в приложение")))
        dart.call(SETTINGS_CHANNEL, "update_intercom_widget")
        assertEquals("Войдите в приложение", widgets.getViewFor(id).findViewById<TextView>(R.id.widgetIntercom0EmptyText).text)
    }

    @Test
    fun widgetTapsReachDart() {
        // The camera extra arrives with the launch intent, yet the expected list starts with
        // open_camera even though listening starts only after setup.
        val activity = start(Intent(app, MainActivity::class.java).putExtra("WIDGET_EXTRA_CAMERA_ID", "5"))
        val dart = Dart(activity.get().flutterEngine.dartExecutor)
        dart.listen(CALLBACK_CHANNEL)
        // newIntent hands each intent to the running activity. The boolean list extras are
        // expected to become calls with null arguments, and the string "5" above is expected to
        // become the number in {"id":5}.
        activity.newIntent(Intent().putExtra("WIDGET_EXTRA_SHOW_CAMERAS_LIST", true))
        activity.newIntent(Intent().putExtra("WIDGET_EXTRA_SHOW_INTERCOMS_LIST", true))
        activity.newIntent(Intent().putExtra("WIDGET_EXTRA_INTERCOM_KEY_ID", 3))
        assertEquals(
            listOf("open_camera {\"id\":5}", "open_cameras_list null", "open_intercoms_list null", "open_intercom_keys {\"id\":3}"),
            dart.heard
        )
    }

    @Test
    fun ringPushToTheRunningScreenShowsItOverTheLockScreen() {
        // The keyguard is locked so there is a lock screen for the ring push to show over.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // The activity is stopped before the push arrives and restarted after it. The flag is then
        // checked on the activity that came back.
        val activity = start().pause().stop()
        activity.newIntent(Intent(app, MainActivity::class.java).putExtra("is_ring_push", true))
        activity.restart()
        assertTrue(shadowOf(activity.get()).showWhenLocked)
    }

    @Test
    fun audioChannelMutesMicrophone() {
        // The argument is a bare boolean, not a map.
        dart().call(AUDIO_SETTINGS_CHANNEL, MUTE_MICROPHONE_METHOD, true)
        assertTrue((app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isMicrophoneMute)
    }

    @Test
    fun batteryChannelReportsPowerSaveMode() {
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsPowerSaveMode(true)
        // The answer list holds exactly one value, the shadow's power-save flag.
        assertEquals(listOf(true), dart().call(BATTERY_SAVE_MODE_CHANNEL, BATTERY_SAVE_METHOD))
    }

    @Test
    fun permissionsChannelAnswersWhenTheUserDoes() {
        val activity = start().get()
        val answer = Dart(activity.flutterEngine.dartExecutor).call("permissions_channel", "requestMicrophonePermission")
        // The request is expected to carry code 1001. The answer list stays empty until the result
        // below is delivered with that code.
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(true), answer)
    }

    @Test
    fun migrationChannelReadsTheNativeAppsData() {
        // This seeds the native app's UserStorage. commit() writes it at once, before the channel
        // reads it.
        app.getSharedPreferences("UserStorage", Context.MODE_PRIVATE).edit()
            .putString("user", "{\"id\":7}").putString("token", "native-token").commit()
        Prefs(app).streamQuality = "low"
        // The folder name ends in 7, the id in the seeded user JSON. getImages is expected to
        // return a map keyed by file name.
        File(app.getExternalFilesDir(null), app.getString(R.string.app_folder_name) + "/7").run {
            mkdirs()
            File(this, "shot.jpg").writeText("jpeg")
        }
        val dart = dart()
        assertEquals(listOf(mapOf("user" to "{\"id\":7}", "token" to "native-token")), dart.call("android_migration", "getUserData"))
        assertEquals("low", (dart.call("android_migration", "getAppData").single() as Map<*, *>)["VIDEO_QUALITY"])
        assertEquals(setOf("shot.jpg"), (dart.call("android_migration", "getImages").single() as Map<*, *>).keys)
        // After removeData the native UserStorage must hold no entries.
        dart.call("android_migration", "removeData")
        assertTrue(app.getSharedPreferences("UserStorage", Context.MODE_PRIVATE).all.isEmpty())
    }
}
