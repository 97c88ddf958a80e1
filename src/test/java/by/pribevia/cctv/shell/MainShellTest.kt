/*
 * Exercises the main activity's bottom tabs and its camera and group action sheets against the
 * server, checking each change both in the app's live data and through the API. start() signs in,
 * launches MainActivity and waits until the group page's adapter has items, so camera() and
 * group() have loaded data to search. Sheets are opened directly with showHideBottomSheet and
 * showHideBottomSheetGroup, a row is picked with sheetRow, and any name prompt is answered with
 * enter(). Each action is confirmed by polling the server, because its effect arrives
 * asynchronously.
 */
package by.pribevia.cctv.shell

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.extra.ExtraFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.report.ReportFragment
import by.pribevia.cctv.ui.utils.manager.LocalData
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The main shell: tabs, and the camera and group action sheets, against the server. */
class MainShellTest : ShellTest() {

    private lateinit var main: MainActivity

    private fun start(): MainActivity {
        signIn()
        main = launch()
        // Polls until the camera fragment's group page adapter holds at least one item.
        waitFor { main.camerasFragment?.fragmentGroup?.parentAdapter?.itemCount?.let { it > 0 } }
        return main
    }

    /**
     * Polls until a camera with exactly this name appears in camerasListAll. After a rename the
     * old name no longer matches, so callers switch to the new one.
     */
    private fun camera(name: String) = waitFor { main.camerasListAll.value?.firstOrNull { it.name == name } }

    /**
     * Unlike camera(), this does not wait: it throws if camerasGroups is null or holds no group of
     * that name, so callers wait on that state first.
     */
    private fun group(name: String) = main.camerasGroups.value!!.first { it.name == name }

    /**
     * The server's current groups as JSON objects; the tests read their name, id and items fields.
     */
    private fun serverGroups() = api("GET", "groups")["data"].asJsonArray.map { it.asJsonObject }

    /** Picks the sheet's row, as the user taps it. */
    private fun sheetRow(list: Int, position: Int) {
        idle()
        main.findViewById<RecyclerView>(list).clickRow(position)
    }

    /** Types into the input dialog and confirms it. */
    private fun enter(fragments: FragmentManager, text: String) {
        // The prompt is a dialog fragment tagged "redacting" in whichever manager shows it: the
        // activity's manager for renames, and the group page's child manager for a new group.
        val dialog = waitFor { fragments.findFragmentByTag("redacting") as? DialogFragment }
        val view = waitFor { dialog.view }
        view.findViewById<EditText>(R.id.editText).setText(text)
        // Idles between typing and confirming, so work queued by the text change runs before OK is
        // pressed.
        idle()
        view.findViewById<View>(R.id.btnOK).performClick()
    }

    @Test
    fun bottomTabsOpenTheirScreens() {
        start()
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        // Waits until the intercom item is visible before switching tabs.
        waitFor { nav.menu.findItem(R.id.nav_intercom).isVisible }
        nav.selectedItemId = R.id.nav_events
        main.await<EventsFragment>()
        nav.selectedItemId = R.id.nav_intercom
        main.await<IntercomsFragment>()
        nav.selectedItemId = R.id.nav_extra
        main.await<ExtraFragment>()
        nav.selectedItemId = R.id.nav_cameras
        main.await<CamerasFragment>()
    }

    @Test
    fun cameraIsRenamedAddedToAndRemovedFromFavouritesAndReported() {
        start()
        // Camera sheet rows as used here: 0 renames, 1 toggles favourite, 2 removes the camera
        // from a group, 3 opens the report form. The server knows "Двор" as camera id 2.
        main.showHideBottomSheet(true, camera("Двор"))
        sheetRow(R.id.rv_camera_actions, 0)
        enter(main.supportFragmentManager, "Сад")
        waitFor { api("GET", "cameras/2")["name"].asString == "Сад" }

        main.showHideBottomSheet(true, camera("Сад"))
        sheetRow(R.id.rv_camera_actions, 1)
        // Both the server's favourites and the app's copy are awaited, so the next toggle starts
        // from a known favourite state and removes the camera again.
        waitFor { api("GET", "cameras/favorites")["data"].asJsonArray.any { it.asJsonObject["id"].asInt == 2 } }
        waitFor { camera("Сад").is_favorite == true }
        main.showHideBottomSheet(true, camera("Сад"))
        sheetRow(R.id.rv_camera_actions, 1)
        waitFor { api("GET", "cameras/favorites")["data"].asJsonArray.none { it.asJsonObject["id"].asInt == 2 } }

        main.showHideBottomSheet(true, camera("Сад"))
        sheetRow(R.id.rv_camera_actions, 3)
        val report = main.await<ReportFragment>()
        idle()
        report.requireView().click(R.id.bt_send_report)
        waitFor { toast() == LocalData.getStringForLayoutByKey("feedback_report") }
    }

    @Test
    fun groupIsCreatedRenamedFilledEmptiedAndDeleted() {
        start()
        // Page 2 of the cameras pager is the group page, which has the add-group button.
        main.camerasFragment!!.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val groups = main.camerasFragment!!.fragmentGroup!!
        idle()
        groups.requireView().click(R.id.fab_add_group)
        enter(groups.childFragmentManager, "Дача")
        // The server id is kept because later checks find the group by id after it is renamed.
        val id = waitFor { serverGroups().firstOrNull { it["name"].asString == "Дача" }?.get("id")?.asInt }

        main.showHideBottomSheetGroup(true, waitFor { main.camerasGroups.value!!.firstOrNull { it.name == "Дача" } })
        sheetRow(R.id.rv_group_actions, 0)
        enter(main.supportFragmentManager, "Гараж")
        waitFor { serverGroups().any { it["name"].asString == "Гараж" } }

        // Add cameras: all of the chooser's first folder, then save.
        main.showHideBottomSheetGroup(true, waitFor { main.camerasGroups.value!!.firstOrNull { it.name == "Гараж" } })
        sheetRow(R.id.rv_group_actions, 1)
        val chooser = main.await<ChooseCameraFragment>()
        val folder = chooser.requireView().findViewById<RecyclerView>(R.id.rv_list_group_g)
        folder.clickRow(0)
        // fr_counter on the first folder row picks every camera in that folder. The expected ids
        // are that folder's camera ids, sorted so they can be compared with the server's sorted
        // items.
        folder.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.fr_counter).performClick()
        val chosen = main.camerasAll.value!![0].cameras!!.map { it.id }.sorted()
        idle()
        chooser.requireView().click(R.id.tv_save_choose)
        fun items() = serverGroups().first { it["id"].asInt == id }["items"].asJsonArray.map { it.asJsonObject["id"].asInt }.sorted()
        assertEquals(chosen, waitFor { items().takeIf { it.isNotEmpty() } })

        // Remove one camera from the group, from the group tab's camera sheet.
        main.await<CamerasFragment>()
        waitFor { group("Гараж").cameras?.size == chosen.size }
        // Marks the group's row in the parent list as the clicked one before the camera sheet
        // opens, as a tap on that row would.
        val clicked = groups.parentAdapter!!.currentList().indexOfFirst { (it as? com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera)?.id == id }
        groups.parentAdapter!!.currentClickedPosition = clicked
        main.showHideBottomSheet(true, group("Гараж").cameras!!.first())
        sheetRow(R.id.rv_camera_actions, 2)
        // The assertion holds only if the group's first camera has the smallest chosen id, because
        // both lists are sorted.
        assertEquals(chosen.drop(1), waitFor { items().takeIf { it.size < chosen.size } })

        main.showHideBottomSheetGroup(true, group("Гараж"))
        sheetRow(R.id.rv_group_actions, 2)
        waitFor { serverGroups().none { it["id"].asInt == id } }
        // Other groups remain both on the server and in the app, so the delete removed only this
        // group.
        assertFalse(serverGroups().isEmpty())
        assertTrue(main.camerasGroups.value!!.isNotEmpty())
    }
}
