/*
 * Drives the extra tab of the signed-in main screen and checks each action in the UI and, where it
 * changes data, through the server API. extra() signs in, launches MainActivity and selects the
 * extra tab once its menu item is visible. passwordScreen() builds on extra() by opening the
 * account sheet and tapping its first action. Each test starts from extra(), and that call sets
 * main, so anything that reads main must run after it. Row taps go through tap(), which idles
 * before ShellTest.clickRow so that pending main-looper work has run first.
 */
package by.pribevia.cctv.shell

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.extra.ExtraFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.password.PasswordFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.session.SessionFragment
import by.pribevia.cctv.ui.settings.CommonSettingFragment
import by.pribevia.cctv.ui.settings.WiFiSettingsFragment
import by.pribevia.cctv.ui.settings.language.LanguageSettingsFragment
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.support.SupportFragment
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.userStorage
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf

/** The "extra" tab: active sessions, password, settings (Wi-Fi warning, language), support, sign out. */
class AccountTest : ShellTest() {

    /**
     * Set by extra(). Awaited fragments and shadowed started intents are all read from this
     * activity, so it is unset until extra() runs.
     */
    lateinit var main: MainActivity

    /** Signed in, on the extra tab. */
    fun extra(): ExtraFragment {
        signIn()
        main = launch()
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        // Waits for the tab item to be visible before selecting it, as MainScreenTest.selectTab
        // does.
        waitFor { nav.menu.findItem(R.id.nav_extra).isVisible }
        nav.selectedItemId = R.id.nav_extra
        // The fragment type is inferred from the return type, so this awaits an ExtraFragment.
        return main.await()
    }

    private fun RecyclerView.tap(position: Int) {
        // Idles first, so queued work such as adapter updates has run before the row is laid out
        // and clicked.
        idle()
        clickRow(position)
    }

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)

    /** Opens the password screen from the account sheet. */
    fun passwordScreen(): PasswordFragment {
        val tab = extra()
        idle()
        // Tapping the login area opens the account sheet. In its action list, position 0 opens the
        // password form and position 1 signs out, as signOutEndsTheSessionAndReturnsToStart uses.
        tab.requireView().click(R.id.user_login)
        tab.requireView().list(R.id.rv_extra_actions).tap(0)
        return main.await()
    }

    /**
     * Submits through the Done editor action on the confirm field, not through a button, so the
     * form's editor-action handling starts the check.
     */
    fun PasswordFragment.submit(current: String, new: String, confirm: String) {
        requireView().findViewById<EditText>(R.id.et_current_pas).setText(current)
        requireView().findViewById<EditText>(R.id.et_new_pas).setText(new)
        requireView().findViewById<EditText>(R.id.et_new_pas_confirm).apply { setText(confirm) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    @Test
    fun activeSessionsAreListedAndOneIsClosed() {
        // Row 1 of the extra list opens the sessions screen; the other tests use row 2 for
        // settings and row 3 for support.
        extra().requireView().list(R.id.rv_extra).tap(1)
        val screen = main.await<SessionFragment>()
        val list = screen.requireView().list(R.id.rv_list_session)
        // The list shows one row. Afterwards the server has one session left and it is the current
        // one, so the row that gets closed is a session other than this client's.
        waitFor { list.adapter?.itemCount == 1 }
        assertTrue(screen.requireView().findViewById<TextView>(R.id.tv_session_client_view_active).isShown)
        list.tap(0)
        idle()
        screen.requireView().click(R.id.lnr_close_session)
        // Polls the server until the close has gone through, then checks that the one session left
        // is this client's.
        waitFor { api("GET", "sessions").asJsonArray.size() == 1 }
        assertTrue(api("GET", "sessions").asJsonArray[0].asJsonObject["is_current"].asBoolean)
    }

    @Test
    fun passwordIsChanged() {
        val screen = passwordScreen()
        screen.submit("demo12345", "newpass1", "newpass1")
        // Waits for isPasSaved. Signing in again with the new password then shows the server
        // stored it.
        waitFor { screen.isPasSaved }
        signIn("demo", "newpass1")
    }

    @Test
    fun wifiWarningIsTurnedOff() {
        extra().requireView().list(R.id.rv_extra).tap(2)
        // Row 0 of common settings leads on to the Wi-Fi settings, and row 1 leads to the language
        // list used in languageIsSwitched.
        main.await<CommonSettingFragment>().requireView().list(R.id.rv_common_settings).tap(0)
        val cameras = waitFor { main.camerasListAll.value }
        // On mobile data the app asks before playing.
        showCheckWifiDialog(main, cameras, 0)
        waitFor { main.supportFragmentManager.findFragmentByTag("settings") }
        // The prompt is removed with commitNow, so it is gone at once and the Wi-Fi settings
        // screen under it can be tapped.
        main.supportFragmentManager.beginTransaction().remove(main.supportFragmentManager.findFragmentByTag("settings")!!).commitNow()
        idle()
        main.await<WiFiSettingsFragment>().requireView().click(R.id.lnr_setting_first)
        // With neverShowWifi set, the same showCheckWifiDialog call below opens the player and
        // adds no fragment tagged "settings".
        assertTrue(prefs.neverShowWifi)
        showCheckWifiDialog(main, cameras, 0)
        main.await<PlayerFragment>()
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("settings"))
    }

    @Test
    fun languageIsSwitched() {
        extra().requireView().list(R.id.rv_extra).tap(2)
        main.await<CommonSettingFragment>().requireView().list(R.id.rv_common_settings).tap(1)
        val languages = main.await<LanguageSettingsFragment>().requireView().list(R.id.rv_list_languages)
        waitFor { languages.adapter?.itemCount?.let { it > 1 } }
        // Row 0 is Russian, so tapping it chooses "ru".
        assertEquals("Русский", languages.row(0).findViewById<TextView>(R.id.radio_language).text)
        languages.tap(0)
        main.finish() // the restart it posts would end the process
        assertEquals("ru", LocalData.chosenLanguage)
        // The restart loads the chosen language's texts.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Waits for the splash screen to start its next activity. The lookup after it returns the
        // Russian text, which shows the chosen dictionary has loaded.
        waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals("Камеры", LocalData.getStringForLayoutByKey("cameras"))
    }

    @Test
    fun supportCallsWritesAndOpensTheStore() {
        extra().requireView().list(R.id.rv_extra).tap(3)
        val support = main.await<SupportFragment>()
        val rows = support.requireView().list(R.id.rv_support)
        rows.tap(0)
        // Support rows: 0 starts a dial intent. Row 1 opens a choice in which lnr_theme_app starts
        // a mail intent whose URI holds the app's email string. Row 2 opens a Play Store link.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)
        rows.tap(1)
        idle()
        support.requireView().click(R.id.lnr_theme_app)
        val mail = shadowOf(main).nextStartedActivity
        assertTrue(mail.toString(), mail.toUri(0).contains(main.getString(R.string.email_app)))
        rows.tap(2)
        assertTrue(shadowOf(main).nextStartedActivity.data.toString().startsWith("https://play.google.com/"))
    }

    @Test
    fun signOutEndsTheSessionAndReturnsToStart() {
        // What the manifest's FirebaseInitProvider does on a device (Robolectric starts no providers).
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())!!.setDataCollectionDefaultEnabled(false)
        val tab = extra()
        // The token is kept so it can be put back after sign-out clears it. The API call made with
        // the old token must then get no session array, which shows the server ended that session.
        val token = userStorage.token
        idle()
        tab.requireView().click(R.id.user_login)
        tab.requireView().list(R.id.rv_extra_actions).tap(1)
        val next = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(SplashScreenActivity::class.java.name, next.component!!.className)
        assertTrue(userStorage.token.isNullOrEmpty())
        userStorage.token = token
        assertFalse(api("GET", "sessions").isJsonArray)
    }
}
