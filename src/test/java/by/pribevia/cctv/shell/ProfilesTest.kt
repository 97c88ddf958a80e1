/*
 * Checks adding server profiles from the sign-in flow, typed by hand or read from a connection QR
 * code, and then switching to a new profile. openNewProfile() launches AuthActivity and goes from
 * the sign-in form, through the profile list, to the new-profile form. checkAndSave() presses the
 * same button twice: first to check the URL against the server, then to save. Storage already
 * holds a profile named "stub", so each new profile is expected at index 1.
 */
package by.pribevia.cctv.shell

import android.Manifest
import android.util.Base64
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.App
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.auth.AuthFragment
import by.pribevia.cctv.ui.auth.central.ProfilesFragment
import by.pribevia.cctv.ui.auth.central.QRCameraFragment
import by.pribevia.cctv.ui.auth.profile.ProfileNewFragment
import com.budiyev.android.codescanner.CodeScanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Server profiles: added by hand and by QR (after the URL check against the server), then switched. */
class ProfilesTest : ShellTest() {

    private fun openNewProfile(): Pair<AuthActivity, ProfileNewFragment> {
        val auth = launch<AuthActivity>()
        auth.await<AuthFragment>().requireView().click(R.id.iv_profile_list)
        // menu_item_1 on the profile list opens the new-profile form.
        auth.await<ProfilesFragment>().requireView().click(R.id.menu_item_1)
        return auth to auth.await()
    }

    /** Checks the URL with the server, then saves: the list screen comes back. */
    private fun checkAndSave(auth: AuthActivity, screen: ProfileNewFragment) {
        screen.requireView().click(R.id.btCheckOrSaveProfile)
        // The second press saves only after isUrlChecked turns true; the idle before it lets the
        // form settle.
        waitFor { screen.isUrlChecked }
        idle(1500)
        screen.requireView().click(R.id.btCheckOrSaveProfile)
        auth.await<ProfilesFragment>()
    }

    private fun ProfileNewFragment.row(position: Int): EditText {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_profiles)
        // Row 0 of the form is the name field and row 1 the API URL, as both tests fill them.
        return list.row(position).findViewById(R.id.item_new_text)
    }

    @Test
    fun addsProfileByHand() {
        val (auth, screen) = openNewProfile()
        screen.row(0).setText("Office")
        screen.row(1).setText(server.baseUrl())
        checkAndSave(auth, screen)
        assertEquals(listOf("stub", "Office"), profileStorage.getProfileData()!!.map { it.name })
        assertEquals(server.baseUrl(), profileStorage.getProfileData()!![1].api_url)
    }

    @Test
    fun addsProfileByQrAndSwitchesToIt() {
        // Camera permission is granted up front, before the QR screen is opened.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA)
        val (auth, screen) = openNewProfile()
        screen.requireView().click(R.id.lnrQR)
        val scanner = auth.await<QRCameraFragment>()
        val json = """{"title":"Home","api_url":"${server.baseUrl()}","ws_host":"${server.socketUrl()}"}"""
        // Feeds the scanner a connection link whose tail is the JSON above, Base64-encoded with
        // NO_WRAP so no line breaks enter the link.
        assertTrue(CodeScanner.scan("navekscreen://connection/" + Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)))
        val choices = waitFor { scanner.requireView().findViewById<RecyclerView>(R.id.rv_scanner).takeIf { it.adapter != null } }
        idle(1200)
        // Row 1 of the scanner's choices leads back to the new-profile form, filled from the
        // scanned data.
        choices.clickRow(1)
        val filled = auth.await<ProfileNewFragment>()
        // Polls until the name field is no longer empty, then expects the scanned title.
        assertEquals("Home", waitFor { filled.row(0).text.toString().ifEmpty { null } })
        checkAndSave(auth, filled)
        assertEquals(listOf("stub", "Home"), profileStorage.getProfileData()!!.map { it.name })

        // Switch: the radio button of the new profile, then back rebuilds the app on it.
        val list = auth.await<ProfilesFragment>().requireView().findViewById<RecyclerView>(R.id.rv_profiles)
        list.row(1).findViewById<android.view.View>(R.id.radio_bt).performClick()
        assertEquals("Home", profileStorage.profile!!.name)
        // The current app graph is kept so the test can show that going back after the switch
        // builds a new one.
        val graph = App.appComponent
        auth.await<ProfilesFragment>().requireView().click(R.id.iv_back_toolbar)
        auth.finish() // the restart it posts would end the process
        assertNotSame(graph, App.appComponent)
    }
}
