/*
 * Tests the intercom tab's pages (the intercom list, visitor codes and call history) through the
 * main screen, along with the work-mode, add-intercom and add-visitor screens. intercoms(page)
 * opens the tab at a ViewPager page, and rows are found by text in lists that already have an
 * adapter. Each action is checked against the server through api or server. Where it applies, a
 * test also checks the clipboard or the texts left in the list.
 */
package by.pribevia.cctv.intercom

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.pribevia.cctv.R
import by.pribevia.cctv.data.PlayerData
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomFragment
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment
import by.pribevia.cctv.ui.intercom.add_visitor.VisitorCodeFragment
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.utils.manager.LocalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The intercom tab: list, door, camera, work mode, activation, visitor codes and call history. */
class IntercomsTest : MainScreenTest() {

    private fun intercoms(page: Int = 0): IntercomsFragment {
        startMain()
        selectTab(R.id.nav_intercom)
        return screen<IntercomsFragment>().also { it.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = page }
    }

    /**
     * Waits until the list exists and has an adapter.
     */
    private fun IntercomsFragment.list(id: Int) = waitFor { requireView().findViewById<RecyclerView>(id)?.takeIf { it.adapter != null } }

    private fun pageRow(fragment: IntercomsFragment, listId: Int, text: String) = row(fragment.list(listId), text)

    /**
     * Fetches the intercom with the given id from the server; first throws if it is absent.
     */
    private fun intercom(id: Int) = api("GET", "intercom")["data"].asJsonArray.map { it.asJsonObject }.first { it.get("id").asInt == id }

    /**
     * Text of the first clipboard item, or null when nothing was copied.
     */
    private fun clipboard() = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun listOpensTheDoorAndTheCamera() {
        val tab = intercoms()
        pageRow(tab, R.id.rv_intercom_main, "Подъезд 1").findViewById<View>(R.id.ivItemIntercomOpen).performClick()
        // The row's open icon opens door 1 and no other.
        waitFor { server.openedDoors() == listOf(1) }
        pageRow(tab, R.id.rv_intercom_main, "Подъезд 1").performClick()
        continueOnMobileData()
        // Tapping the row plays camera 1.
        assertEquals(1, screen<PlayerFragment>().requireArguments().getSerializable("PLAYER_DATA").let { it as PlayerData }.let { it.list[it.position].id })
    }

    private fun workMode(tab: IntercomsFragment): View {
        pageRow(tab, R.id.rv_intercom_main, "Подъезд 1").findViewById<View>(R.id.iv_item_intercom_more).performClick()
        // Work mode is reached through the row's more menu and its set_work_mode action.
        row(tab.list(R.id.rv_intercom_actions), LocalData.getStringForLayoutByKey("set_work_mode")).performClick()
        return screen<IntercomsSettingsFragment>().requireView()
    }

    @Test
    fun workModeIsSaved() {
        val tab = intercoms()
        workMode(tab).run {
            findViewById<View>(R.id.tv_day_sun).performClick()
            findViewById<View>(R.id.tv_save_settings).performClick()
        }
        val days = { intercom(1).getAsJsonObject("timetable").getAsJsonArray("days").map { it.asJsonObject.get("type").asString } }
        // With Sunday toggled off and saved, the timetable holds six days and none of them is
        // sunday.
        waitFor { days().size == 6 }
        assertFalse("sunday" in days())
        workMode(screen()).run {
            findViewById<SwitchCompat>(R.id.sc_switch).isChecked = false
            findViewById<View>(R.id.tv_save_settings).performClick()
        }
        // Turning the switch off and saving disables intercom 1 on the server.
        waitFor { !intercom(1).get("is_enabled").asBoolean }
    }

    @Test
    fun intercomIsAddedWithActivationCodeAndFlat() {
        intercoms()
        main.router.navigateTo("SCREEN_INTERCOM_ADD_INTERCOM")
        val add = screen<AddIntercomFragment>().requireView()
        // The code is read once the three cells joined give three characters.
        val code = waitFor {
            listOf(R.id.tvCode0, R.id.tvCode1, R.id.tvCode2).joinToString("") { add.findViewById<android.widget.TextView>(it).text }.takeIf { it.length == 3 }
        }
        // Waits for the socket subscription on the user's private channel before the server
        // confirms the code.
        waitFor { server.hasSocketSubscriber("private-user." + by.pribevia.cctv.userStorage.userData?.id) }
        // Confirming the code returns the new intercom's id.
        val id = server.confirmActivationCode(code)
        val dialog = waitFor { screen<AddIntercomFragment>().childFragmentManager.findFragmentByTag("add") as? NewBaseInputDialogFragment }
        waitFor { dialog.view }.findViewById<EditText>(R.id.editText).setText("кв")
        dialog.requireView().findViewById<View>(R.id.btnOK).performClick()
        // A non-numeric flat 'кв' is refused with an error that mentions the flat number.
        waitFor { dialog.requireView().findViewById<android.widget.TextView>(R.id.tvError).text.contains("flat number") }
        dialog.requireView().findViewById<EditText>(R.id.editText).setText("42")
        idle()
        dialog.requireView().findViewById<View>(R.id.btnOK).performClick()
        // With '42', the flat is stored on the new intercom.
        waitFor { intercom(id).get("flat")?.takeIf { !it.isJsonNull }?.asString == "42" }
        screen<IntercomsFragment>()
    }

    @Test
    fun visitorCodeIsAddedAndCopied() {
        val tab = intercoms(1)
        // Waits for the existing codes first, so the new code is the third one.
        waitFor { tab.list(R.id.rv_intercom_visitors).adapter!!.itemCount > 0 }
        tab.requireView().findViewById<View>(R.id.tv_visitor_add).performClick()
        val add = screen<AddVisitorFragment>().requireView()
        waitFor { add.findViewById<android.widget.TextView>(R.id.tvNameIntercom).text.isNotEmpty() }
        add.findViewById<View>(R.id.time_1d).performClick()
        add.findViewById<View>(R.id.bvActivateIntercom).performClick()
        val codeScreen = screen<VisitorCodeFragment>().requireView()
        val codes = api("GET", "intercom/codes")["data"].asJsonArray.map { it.asJsonObject }
        assertEquals(3, codes.size)
        // The new code is the one whose id is neither 1 nor 2; the code screen must show exactly
        // its digits and copy them.
        val added = codes.first { it.get("id").asInt !in listOf(1, 2) }.get("code").asString
        assertEquals(added, texts(codeScreen.findViewById(R.id.rvCode)).joinToString(""))
        codeScreen.findViewById<View>(R.id.tvCopyCode).performClick()
        assertEquals(added, clipboard())
    }

    @Test
    fun visitorCodesAreCopiedAndDeleted() {
        val tab = intercoms(1)
        pageRow(tab, R.id.rv_intercom_visitors, "Курьер").findViewById<View>(R.id.rvCode).performClick()
        // Tapping the code cells copies the code.
        assertEquals("48213", clipboard())
        pageRow(tab, R.id.rv_intercom_visitors, "Курьер").performLongClick()
        tab.requireView().findViewById<View>(R.id.menu_item_1).performClick()
        tab.requireView().findViewById<View>(R.id.item_main_delete).performClick()
        // Long click, menu_item_1 and delete remove code 1, leaving only code 2 on the server.
        waitFor { api("GET", "intercom/codes")["data"].asJsonArray.map { it.asJsonObject.get("id").asInt } == listOf(2) }
        waitFor { texts(tab.list(R.id.rv_intercom_visitors)).none { it.contains("Курьер") } }
    }

    @Test
    fun callHistoryIsShownAndDeleted() {
        val tab = intercoms(2)
        pageRow(tab, R.id.rv_intercom_visit_history, "Калитка").performLongClick()
        tab.requireView().findViewById<View>(R.id.menu_item_1).performClick()
        tab.requireView().findViewById<View>(R.id.item_main_delete).performClick()
        // Deleting 'Калитка' leaves calls 1 and 3 on the server, while the other rows stay listed.
        waitFor { api("GET", "intercom/calls")["data"].asJsonArray.map { it.asJsonObject.get("id").asInt }.sorted() == listOf(1, 3) }
        waitFor { texts(tab.list(R.id.rv_intercom_visit_history)).none { it.contains("Калитка") } }
        assertTrue(texts(tab.list(R.id.rv_intercom_visit_history)).any { it.contains("Подъезд 1") })
    }
}
