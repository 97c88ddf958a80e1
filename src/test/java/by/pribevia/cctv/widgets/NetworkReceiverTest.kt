/*
 * Robolectric tests of how screens react when the network goes and comes back. Each change sets or
 * clears the shadow ConnectivityManager's active network first, then sends a CONNECTIVITY_ACTION
 * broadcast whose EXTRA_NO_CONNECTIVITY flag matches, so anything that reads the manager on that
 * broadcast sees the same state. The first test also stops the stub server and restarts it on the
 * same port, then checks the main screen's error overlay, SingletonErrorHandler's waiting
 * callbacks and the screen's content. The second test only toggles the network under the sign-in
 * screen.
 */
package by.pribevia.cctv.widgets

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.receiver.RECONNECT_DELAY
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.userStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The screens' network receiver: the error overlay while the network is gone, the failed requests again when it returns. */
class NetworkReceiverTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun overlayShowsWhileOfflineAndFailedRequestsRunWhenTheNetworkReturns() {
        signIn()
        // The seeded web session: a token that the server keeps over its restart.
        userStorage.token = "seed-web-token"
        // The port is read before stopping, so StubServer.start(port) can bring the server back at
        // the same base URL.
        val port = Uri.parse(server.baseUrl()).port
        // The current NetworkInfo is kept so it can be restored later; setting null is how the
        // shadow reports that there is no network.
        val network = connectivity.activeNetworkInfo
        server.stop()
        shadowOf(connectivity).setActiveNetworkInfo(null)

        // The app is opened with no network.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // waitFor yields the intent that the splash screen started, so MainActivity is built the
        // way the splash launched it.
        val main = Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(splash).nextStartedActivity }).setup().get()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        // Runs main-looper tasks posted with delays of up to RECONNECT_DELAY, so delayed reactions
        // to the broadcast happen before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RECONNECT_DELAY))
        val overlay = main.findViewById<View>(R.id.const_view_error_screen)
        // The screen's requests failed offline and wait for the network.
        waitFor { overlay.visibility == View.VISIBLE && SingletonErrorHandler.instance.callbackList.isNotEmpty() }

        server = StubServer.start(port)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        // The overlay must hide and the literal text must appear in main's view tree, which shows
        // that the requests that failed offline ran against the restarted server.
        waitFor { overlay.visibility != View.VISIBLE && "Парковка" in texts(main.window.decorView) }
        assertTrue(SingletonErrorHandler.instance.callbackList.isEmpty())
    }

    @Test
    fun signInFormComesBackWhenTheNetworkReturns() {
        val auth = launch<AuthActivity>()
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        idle(RECONNECT_DELAY)
        waitFor { auth.findViewById<View>(R.id.const_view_error_screen).visibility == View.VISIBLE }

        shadowOf(connectivity).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        idle(RECONNECT_DELAY)
        waitFor { auth.findViewById<View>(R.id.const_view_error_screen).visibility != View.VISIBLE }
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.container).visibility)
    }
}
