package by.pribevia.cctv

import android.os.Looper
import by.pribevia.cctv.data.ProfileUser
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sysanex.aipixmobilesdk.models.VideocontrolUser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * Runs the app under Robolectric against the stand-in server on loopback: the chosen server profile
 * points at it, as a user would set it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    @Before
    fun pointAppAtServer() {
        server = StubServer.start(0)
        val profile = ProfileUser(1, "stub", server.baseUrl(), server.socketUrl(), "stub-key")
        App.profileStorage.setProfileData(arrayListOf(profile))
        App.profileStorage.profile = profile
    }

    @After
    fun stopServer() {
        server.stop()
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
