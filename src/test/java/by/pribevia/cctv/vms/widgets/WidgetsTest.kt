/*
 * Places each kind of home-screen widget through WidgetActivity's Flutter screen, where the Dart
 * helper sends the pick on the widget channel. It then waits for the widget's views to be drawn
 * from the test server's data, and checks one action and one failure state per widget. setUp
 * stores what Dart would store for the logged-in user before any widget is placed. Each test runs
 * in the same order: place, wait for a title or image, act, change one stored value or system
 * state, call the matching WidgetActivity update, then read the empty text. Key widgets also need
 * Bluetooth and location permissions, and the user's locks handed to the BLE plug-in before the
 * pick.
 */
package by.pribevia.cctv.vms.widgets

import android.Manifest
import android.app.Application
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.vms.Dart
import by.pribevia.cctv.vms.R
import com.sysanex.flutter_ble_nfc.BlePrefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WidgetsTest : AppTest() {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The shadow places widgets and returns the views drawn from each widget's latest RemoteViews.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun setUp() {
        // What Dart stores through widget_settings_channel for the logged-in seed user.
        app.saveUrl(server.baseUrl())
        app.saveToken("seed-web-token")
        // User 7 is the reference for the not-this-user cases below, which switch the id to 8.
        app.saveUserId(7)
        app.saveHasPermissionIntercom(true)
    }

    /** Places a widget and picks its items on WidgetActivity's Dart screen; returns the widget id. */
    private fun place(provider: Class<out AppWidgetProvider>, layout: Int, type: String, method: String, listKey: String, ids: List<Int>, beforePick: (Dart) -> Unit = {}): Int {
        val id = widgets.createWidget(provider, layout)
        // The configure screen gets the new widget id as an extra, as a host would pass it.
        val activity = Robolectric.buildActivity(WidgetActivity::class.java, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val dart = Dart(activity.flutterEngine.dartExecutor)
        beforePick(dart)
        // The pick sends the chosen ids under listKey, together with the widget type and the light
        // theme.
        dart.call(CHANNEL, method, mapOf(listKey to ids, WIDGET_SAVED_TYPE to type, IS_LIGHT_THEME to true))
        // The activity finishing marks that the pick was handled, so the widget is configured when
        // the id is returned.
        waitFor { activity.isFinishing }
        return id
    }

    /**
     * The view is looked up again on every call, so the state after an update is what gets read.
     */
    private fun view(id: Int, viewId: Int): View = widgets.getViewFor(id).findViewById(viewId)
    private fun text(id: Int, viewId: Int) = (view(id, viewId) as TextView).text.toString()
    /**
     * Returns one flag per view id, in argument order: true only for VISIBLE, so both INVISIBLE
     * and GONE give false.
     */
    private fun shown(id: Int, vararg viewIds: Int) = viewIds.map { view(id, it).visibility == View.VISIBLE }

    /**
     * Builds one lock's JSON. The id also goes into the key and the device name, so each lock
     * stays distinct.
     */
    private fun lock(id: Int, intercomId: Int, title: String) =
        """{"id":$id,"intercom_id":$intercomId,"key":"k$id","type":"ble","title":"$title","status":"inactive","distance":70,
        "open_when_close":false,"notify_when_close":false,"key_data":{"device_name":"LOCK-$id","access_token":"AAAA","signature_key_token":"BBBB"}}"""

    private fun placeKeys(provider: Class<out AppWidgetProvider>, layout: Int, type: String, ids: List<Int>): Int {
        // key1ShowsItsKeyAndNoBluetoothPermission later denies one of these permissions to reach
        // its no-permission state.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.FOREGROUND_SERVICE_CONNECTED_DEVICE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // beforePick runs after the screen is set up and before the pick, so the plug-in already
        // holds locks 11 and 12 when they are picked.
        return place(provider, layout, type, CREATE_WIDGET_KEY_METHOD, KEYS_LIST_IDS, ids) { dart ->
            // The locks that Dart gives the BLE plug-in are the user's keys.
            dart.call("flutter_ble_nfc", "setBleSettings", lock(11, 1, "Front door"))
            dart.call("flutter_ble_nfc", "setBleSettings", lock(12, 2, "Gate"))
        }
    }

    @Test
    fun intercom0ShowsItsIntercomOpensTheDoorAndLosesThePermission() {
        val id = place(WidgetIntercom0::class.java, R.layout.widget_intercom_0, WIDGET_TYPE_INTERCOM_0, CREATE_WIDGET_INTERCOM_METHOD, INTERCOMS_LIST_IDS, listOf(1))
        waitFor { text(id, R.id.widgetIntercom0Title) == "Подъезд 1" }
        view(id, R.id.widgetIntercomOpen).performClick()
        // The server's record of opened doors must be exactly intercom 1.
        waitFor { server.openedDoors() == listOf(1) }
        app.saveHasPermissionIntercom(false)
        // The update call redraws from stored state, so the revoked permission shows without
        // placing the widget again.
        WidgetActivity.updateIntercom0Widget(app)
        assertEquals(app.getString(R.string.widget_no_permission_intercom), text(id, R.id.widgetIntercom0EmptyText))
    }

    @Test
    fun intercom1ShowsTitleAndAddressAndNoNetwork() {
        val id = place(WidgetIntercom1::class.java, R.layout.widget_intercom_1, WIDGET_TYPE_INTERCOM_1, CREATE_WIDGET_INTERCOM_METHOD, INTERCOMS_LIST_IDS, listOf(1))
        waitFor { text(id, R.id.widgetIntercom1Address) == "ул. Ленина, 1, подъезд 1" }
        // A null active network is how the test makes the device offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        WidgetActivity.updateIntercom1Widget(app)
        assertEquals(app.getString(R.string.widget_no_network), text(id, R.id.widgetIntercom1EmptyText))
    }

    @Test
    fun intercom2ShowsTwoIntercomsAndLoggedOut() {
        val id = place(WidgetIntercom2::class.java, R.layout.widget_intercom_2, WIDGET_TYPE_INTERCOM_2, CREATE_WIDGET_INTERCOM_METHOD, INTERCOMS_LIST_IDS, listOf(1, 2))
        // The second title is drawn last, so waiting for it also covers the first.
        waitFor { text(id, R.id.widgetIntercom22Title) == "Калитка" }
        // The gate's intercom is offline: no open button.
        assertEquals(listOf(true, false), shown(id, R.id.widgetIntercom21Open, R.id.widgetIntercom22Open))
        // A null user id stands for a logged-out user.
        app.saveUserId(null)
        WidgetActivity.updateIntercom2Widget(app)
        assertEquals(app.getString(R.string.widget_no_login), text(id, R.id.widgetIntercom2EmptyText))
    }

    @Test
    fun key0ShowsItsKeyOpensTheLockAndAnotherUser() {
        val id = placeKeys(WidgetKey0::class.java, R.layout.widget_key_0, WIDGET_TYPE_KEY_0, listOf(11))
        // The title comes from the lock given to the plug-in, not from the server.
        waitFor { text(id, R.id.widgetKey0Title) == "Front door" }
        // Open: the plug-in's receiver queues the lock's opening.
        view(id, R.id.widgetKeyOpen).performClick()
        val jobs = app.getSystemService(JobScheduler::class.java)
        // The test waits until the scheduler holds a pending job with id 1002.
        waitFor { jobs.allPendingJobs.any { it.id == 1002 } }
        // Id 8 differs from the 7 stored in setUp, so the widget belongs to another user.
        app.saveUserId(8)
        WidgetActivity.updateKey0Widget(app)
        assertEquals(app.getString(R.string.widget_not_this_user), text(id, R.id.widgetKey0EmptyText))
    }

    @Test
    fun key1ShowsItsKeyAndNoBluetoothPermission() {
        val id = placeKeys(WidgetKey1::class.java, R.layout.widget_key_1, WIDGET_TYPE_KEY_1, listOf(12))
        waitFor { text(id, R.id.widgetKey1Title) == "Gate" }
        // Only BLUETOOTH_SCAN is denied. Missing that one permission is enough for the expected
        // no-permission text.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        WidgetActivity.updateKey1Widget(app)
        assertEquals(app.getString(R.string.widget_no_permission_key), text(id, R.id.widgetKey1EmptyText))
    }

    @Test
    fun key2ShowsTwoKeysAndDeletedKeys() {
        val id = placeKeys(WidgetKey2::class.java, R.layout.widget_key_2, WIDGET_TYPE_KEY_2, listOf(11, 12))
        waitFor { text(id, R.id.widgetKey22Title) == "Gate" }
        // The slots follow the order of the picked ids: 11 goes in the first slot and 12 in the
        // second.
        assertEquals("Front door", text(id, R.id.widgetKey21Title))
        // Once the plug-in's stored data is logged out, the widget is expected to report its keys
        // as deleted.
        BlePrefs(app).logout()
        WidgetActivity.updateKey2Widget(app)
        assertEquals(app.getString(R.string.key_deleted), text(id, R.id.widgetKey2EmptyText))
    }

    @Test
    fun camera1ShowsPreviewAndOpensTheCamera() {
        val id = place(WidgetCamera1::class.java, R.layout.widget_camera_1, WIDGET_TYPE_CAMERA_1, CREATE_WIDGET_CAMERA_METHOD, CAMERAS_LIST_IDS, listOf(2))
        waitFor { shown(id, R.id.widgetCamera1Image1) == listOf(true) }
        assertEquals("Двор", text(id, R.id.widgetCamera1Title))
        view(id, R.id.widgetCamera1).performClick()
        // Tapping the widget starts an activity whose camera id extra is the string "2", not a
        // number.
        assertEquals("2", shadowOf(app).nextStartedActivity.getStringExtra(WIDGET_EXTRA_CAMERA_ID))
    }

    @Test
    fun camera4ShowsPreviewsOfActiveCamerasAndBlockedUser() {
        val id = place(WidgetCamera4::class.java, R.layout.widget_camera_4, WIDGET_TYPE_CAMERA_4, CREATE_WIDGET_CAMERA_METHOD, CAMERAS_LIST_IDS, listOf(1, 2, 3, 4))
        // Only the first three tiles get a preview. The next assertion shows that the fourth keeps
        // its frame.
        waitFor { shown(id, R.id.widgetCamera4Image1, R.id.widgetCamera4Image2, R.id.widgetCamera4Image3) == listOf(true, true, true) }
        // Camera 4 is inactive: its tile keeps the placeholder.
        assertEquals(listOf(false, true), shown(id, R.id.widgetCamera4Image4, R.id.widgetCamera4Frame4))
        assertEquals("Склад", text(id, R.id.widgetCamera4Title4))
        // The blocked status is stored on its own, with user and token unchanged, and the widget
        // is expected to show the blocked text.
        app.saveUserStatus("blocked")
        WidgetActivity.updateCamera4Widget(app)
        assertEquals(app.getString(R.string.widget_cameras_blocked), text(id, R.id.widgetCamera4EmptyText))
    }

    @Test
    fun camera12ShowsItsCamerasAndAnotherUser() {
        val id = place(WidgetCamera12::class.java, R.layout.widget_camera_12, WIDGET_TYPE_CAMERA_12, CREATE_WIDGET_CAMERA_METHOD, CAMERAS_LIST_IDS, listOf(3, 1))
        // Two cameras are picked, so only two image slots fill.
        waitFor { shown(id, R.id.widgetCamera12Image1, R.id.widgetCamera12Image2) == listOf(true, true) }
        // The unused third slot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(id, R.id.widgetCamera12Layout3).visibility)
        app.saveUserId(8)
        WidgetActivity.updateCamera12Widget(app)
        assertEquals(app.getString(R.string.widget_not_this_user), text(id, R.id.widgetCamera12EmptyText))
    }
}
