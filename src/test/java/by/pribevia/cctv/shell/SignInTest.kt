/*
 * Drives AuthActivity's sign-in screen against the server: wrong passwords until a captcha is
 * asked for, the session-limit screen, and keeping the external sign-in page when the activity is
 * recreated. The signIn extension types the login and password, idles, types the captcha computed
 * at that moment and taps the login button. passwordError() polls for the visible error label. A
 * sign-in counts as successful when the next started activity is MainActivity and, in the first
 * test, a token is stored.
 */
package by.pribevia.cctv.shell

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.data.WebViewModelData
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.auth.AuthFragment
import by.pribevia.cctv.ui.auth.WebViewFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.session.SessionFragment
import by.pribevia.cctv.userStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Sign-in: wrong then right password (with the captcha the server asks for), and the session limit. */
class SignInTest : ShellTest() {

    /** The captcha is read off the picture shown at the tap: a new picture may come while the user types. */
    private fun AuthActivity.signIn(login: String, password: String, captcha: () -> String = { "" }) {
        type(R.id.edt_login, login)
        type(R.id.edt_pass, password)
        // idle runs before captcha() is called, so the answer is computed from the captcha current
        // at the tap, not from one replaced during the wait.
        idle(1100)
        type(R.id.edt_captcha, captcha())
        findViewById<View>(R.id.bt_login).performClick()
    }

    private fun AuthActivity.passwordError() =
        waitFor { findViewById<TextView>(R.id.txt_pass_error).takeIf { it.visibility == View.VISIBLE }?.text?.toString() }

    @Test
    fun wrongPasswordsThenRightOneWithCaptcha() {
        val auth = launch<AuthActivity>()
        val form = auth.await<AuthFragment>()
        // Three wrong attempts. The label is hidden after each one so the next passwordError()
        // waits for a new message instead of reading the old one.
        repeat(3) {
            auth.signIn("demo", "wrong-pass")
            assertEquals("Wrong login or password.", auth.passwordError())
            auth.findViewById<TextView>(R.id.txt_pass_error).visibility = View.GONE
        }
        // The server now wants the code from the picture that the form shows.
        assertTrue(auth.findViewById<View>(R.id.lnrCaptcha).visibility == View.VISIBLE)
        // captchaKey is a private field of AuthFragment, so it is read by reflection; the test
        // waits until it is non-empty.
        val key = AuthFragment::class.java.getDeclaredField("captchaKey").apply { isAccessible = true }
        waitFor { (key.get(form) as String).isNotEmpty() }
        // The lambda reads the key at the moment of the tap, and the server gives the answer for
        // that key.
        auth.signIn("demo", "demo12345") { server.captchaAnswer(key.get(form) as String) }
        val main = waitFor { shadowOf(auth).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertFalse(userStorage.token.isNullOrEmpty())
    }

    @Test
    fun sessionLimitAtSignInClosesAnotherSession() {
        // Another client signs in: with the seeded web session that fills the limit of 2.
        api("POST", "token", """{"login":"demo","password":"demo12345"}""")
        val auth = launch<AuthActivity>()
        auth.await<AuthFragment>()
        auth.signIn("demo", "demo12345")
        val sessions = auth.await<SessionFragment>()
        val list = sessions.requireView().findViewById<RecyclerView>(R.id.rv_list_session)
        // Both sessions are listed. Closing row 0 lets the sign-in go on to MainActivity.
        assertEquals(2, list.adapter!!.itemCount)
        list.clickRow(0)
        idle(1100)
        sessions.requireView().click(R.id.lnr_close_session)
        val main = waitFor { shadowOf(auth).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The server no longer lists the session with this id, so the closed row was that session.
        assertFalse(api("GET", "sessions").asJsonArray.any { it.asJsonObject["id"].asString == "web-7f3a" })
    }

    @Test
    fun externalSignInPageComesBackWhenTheScreenIsRecreated() {
        val auth = launch<AuthActivity>()
        // Navigates straight to the web-view screen with the server's sso page and an empty
        // callback.
        auth.router.navigateTo("SCREEN_WEB_VIEW", WebViewModelData(server.baseUrl() + "sso") {})
        auth.await<WebViewFragment>()
        // After recreated() rebuilds the activity, the restored fragment's WebView must load the
        // same page, which the shadow's last loaded URL shows.
        val web = auth.recreated().await<WebViewFragment>().requireView().findViewById<WebView>(R.id.web_view)
        assertEquals(server.baseUrl() + "sso", shadowOf(web).lastLoadedUrl)
    }
}
