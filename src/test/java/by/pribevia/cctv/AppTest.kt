package by.pribevia.cctv

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.network.MainMessagingService
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.TimerCountDown
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.SESSION_COUNTER
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import by.pribevia.cctv.ui.utils.hasOneClickVideoMenu
import by.pribevia.cctv.ui.utils.isLogin
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.vms.widgets.sharedPreferences
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.models.VideocontrolUser
import com.sysanex.aipixmobilesdk.socket.PusherApi
import com.sysanex.flutter_ble_nfc.BleManager
import com.sysanex.flutter_ble_nfc.FlutterBleNfcPlugin
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * Runs the app under Robolectric against the stand-in server on loopback: the chosen server profile
 * points at it, as a user would set it. Each test begins as a new process of the app does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    /** The screens made in this test and not yet destroyed. */
    private val screens = mutableListOf<Activity>()
    private val screensMade = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { screens += activity }
        override fun onActivityDestroyed(activity: Activity) { screens -= activity }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    }

    @Before
    fun pointAppAtServer() {
        freshProcess()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(screensMade)
        server = StubServer.start(0)
        val profile = ProfileUser(1, "stub", server.baseUrl(), server.socketUrl(), "stub-key")
        App.profileStorage.setProfileData(arrayListOf(profile))
        App.profileStorage.profile = profile
    }

    @After
    fun stopServer() {
        closeScreens()
        server.stop()
    }

    /**
     * Robolectric runs every test in one process and makes only the App and its files anew, so what
     * the app keeps process-wide goes back here to what a new process of it holds.
     */
    private fun freshProcess() {
        fun Class<*>.set(field: String, value: Any?) = getDeclaredField(field).run { isAccessible = true; set(null, value) }
        LocalData::class.java.set("data", null)
        LocalData::class.java.set("dataClient", null)
        BleManager::class.java.set("INSTANCE", null)
        PlayerFragment::class.java.set("live", true)
        PusherApi::class.java.set("actionRing", null)
        PusherApi.run {
            baseUrl = ""; userToken = ""; socketUrl = ""; userId = ""; accessTokenId = ""; appKey = "key"
            needReconnectSocket = false
            onDisconnect()
        }
        AipixSDK.run { socketUrl = ""; userId = ""; accessTokenId = "" }
        App.isAlreadyReloadApp = false
        sharedPreferences = null
        FlutterBleNfcPlugin.eventSink = null
        IntercomsFragment.listCheckedVisitorsIds.clear()
        IntercomsFragment.listCheckedVisitHistoryIds.clear()
        ChooseCameraFragment.listIdCamerasForGroup = mutableSetOf()
        ScreenshotFragment.isCheckEnabled = false
        ScreenshotFragment.checkedFiles.clear()
        PlayerFragment.isCreateMarkViewShown = false
        TimerCountDown.actionTick = {}
        TimerCountDown.actionFinish = {}
        SESSION_COUNTER = 5
        hasOneClickVideoMenu = false
        isLogin = false
        UtilsSaveScreenshot.fileCreated = null
        MainMessagingService.run { mediaPlayer = null; timerTimeout = null; notificationMissedId = 0; notificationVisitorCodeId = 0 }
        // Robolectric starts no content providers, so FirebaseInitProvider sets up no FirebaseApp.
        FirebaseApp.clearInstancesForTest()
    }

    /** Closes the screens the test left open, as the end of a process does, so none of them acts in a later test. */
    private fun closeScreens() {
        val instrumentation = ActivityThread.currentActivityThread().instrumentation
        screens.reversed().forEach {
            val state = (it as? LifecycleOwner)?.lifecycle?.currentState
            if (state == Lifecycle.State.RESUMED) instrumentation.callActivityOnPause(it)
            if (state?.isAtLeast(Lifecycle.State.STARTED) == true) instrumentation.callActivityOnStop(it)
            instrumentation.callActivityOnDestroy(it)
        }
    }

    /** Signs the demo user in through the server, as the sign-in screen leaves the stores. */
    fun signIn(login: String = "demo", password: String = "demo12345") {
        val body = """{"login":"$login","password":"$password","session_id":null}"""
        val request = Request.Builder().url(server.baseUrl() + "api/v1/token")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val client = OkHttpClient()
        val answer = client.newCall(request).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
        // Closed from this side, so a test can stop the server and start it again on its port.
        client.connectionPool.evictAll()
        userStorage.token = answer.get("access_token").asString
        userStorage.userData = Gson().fromJson(answer.get("user"), VideocontrolUser::class.java)
    }

    /** Starts the app as the launcher does: the splash screen (which loads the server's texts), then the screen it opens (sign-in or main). */
    fun <T : Activity> launch(): T {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<T>, next).setup().get()
    }

    fun FragmentActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    /** Recreates the screen as the system does after a rotation, and gives the new one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> T.recreated(): T {
        recreate()
        return waitFor { screens.lastOrNull { it !== this && it.javaClass == javaClass } as T? }
    }

    /** Waits until the screen shown is a [T]. */
    inline fun <reified T : Fragment> FragmentActivity.await(): T = waitFor { screen() as? T }

    /** The texts shown under [view], in order. */
    fun texts(view: View?): List<String> {
        val out = mutableListOf<String>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        view?.let { collect(it) }
        return out
    }

    operator fun JsonElement.get(name: String): JsonElement = asJsonObject.get(name)

    /** What the server holds now, read (or changed) with the signed-in user's token. */
    fun api(method: String, path: String, body: String? = null): JsonElement {
        val request = Request.Builder().url(server.baseUrl() + "api/v1/" + path)
            .header("Authorization", "Bearer " + userStorage.token)
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body!!.string(), JsonElement::class.java) }
    }

    /** Lets [millis] pass on the main looper's clock; by default as long as the app's 1 s guard between two taps. */
    fun idle(millis: Long = 1100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A tap as a user makes it, past the app's 1 s double-tap guard. */
    fun View.click(id: Int) {
        idle()
        findViewById<View>(id).performClick()
    }

    /**
 * Runs the main looper, its clock moving on, until [condition] gives a value (the app's requests run
 * on other threads).
 */
    fun <T> waitFor(millis: Long = 10000, condition: () -> T?): T {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            condition()?.let { if (it != false) return it }
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $millis ms")
            Thread.sleep(20)
        }
    }
}
