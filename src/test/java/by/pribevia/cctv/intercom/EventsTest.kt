/*
 * Tests the events tab's three pages (system events, user marks and analytics) through the main
 * screen. events(page) opens the tab, sets the ViewPager to a page and returns that page's view
 * once its child fragment has one. Lists are measured and laid out at 1080×4000 before their texts
 * are read, so more rows are bound as children. Filters are driven through the filter screens, and
 * a click on a mark is checked through the PlayerData that the player receives.
 */
package by.pribevia.cctv.intercom

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.pribevia.cctv.R
import by.pribevia.cctv.data.PlayerData
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsFragment
import by.pribevia.cctv.ui.events.filters.pages.FiltersPageChooserFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.utils.manager.LocalData
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** The events tab: system events, user marks and analytics, with paging, filters and the archive. */
class EventsTest : MainScreenTest() {

    private fun events(page: Int): View {
        startMain()
        selectTab(R.id.nav_events)
        val events = screen<EventsFragment>()
        waitFor { events.view?.findViewById<ViewPager>(R.id.viewPager)?.adapter }
        events.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = page
        // The page's view is taken from the child fragment list at the page index, once that
        // fragment has a view.
        return waitFor { events.childFragmentManager.fragments.getOrNull(page)?.view }
    }

    private fun list(page: View) = page.findViewById<RecyclerView>(R.id.rv_list_events_analytics)

    /** The deepest clickable view under [root] that shows [text]. */
    private fun clickable(root: View, text: String): View = waitFor {
        // Lays out the root on every poll so that newly bound rows are included; the pre-order
        // walk lists descendants after their ancestors, so lastOrNull picks the innermost match.
        layout(root)
        val found = mutableListOf<View>()
        fun walk(v: View) {
            if (v.hasOnClickListeners() && texts(v).any { it.contains(text) }) found += v
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        found.lastOrNull()
    }

    private fun shows(page: View, text: String) = try {
        waitFor { layout(list(page)).let { texts(it).any { t -> t.contains(text) } } }
    } catch (e: AssertionError) {
        // Rethrows the timeout with the list's actual texts, so a failure shows what was there.
        throw AssertionError("'$text' not in ${texts(list(page))}")
    }

    private fun layout(view: View) = view.apply {
        // A 4000 px tall layout lets many rows bind at once.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    @Test
    fun systemMarksAndAnalyticsListsShowTheirEvents() {
        val system = events(0)
        shows(system, "Камера недоступна")
        val parent = screen<EventsFragment>().requireView().findViewById<ViewPager>(R.id.viewPager)
        // Pages are switched on the parent pager: the marks page must show a mark title and the
        // analytics page an event text.
        parent.currentItem = 1
        shows(screen<EventsFragment>().childFragmentManager.fragments[1].requireView(), "Машина во дворе")
        parent.currentItem = 2
        shows(screen<EventsFragment>().childFragmentManager.fragments[2].requireView(), "1234 AB-7")
    }

    @Test
    fun marksListLoadsTheNextPageAtTheBottom() {
        val now = LocalDateTime.now(ZoneOffset.UTC)
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        signIn()
        repeat(10) {
            val at = now.minusMinutes(it.toLong())
            // Ten marks on camera 1, each one minute earlier than the one before and 30 s long,
            // with times formatted in UTC.
            val body = """{"from":"${at.format(format)}","title":"Метка $it","to":"${at.plusSeconds(30).format(format)}"}"""
            api("POST", "cameras/1/marks", body)
        }
        val marks = list(events(1))
        shows(marks.parent as View, "Метка 0")
        // The first page shows the new marks; the older mark 'Гости' is not on it yet.
        assertTrue(texts(marks).none { it.contains("Гости") })
        // Shrinks the list to 600 px, then scrolls far down on each poll until the next page
        // brings in 'Гости'.
        marks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        marks.layout(0, 0, 1080, 600)
        waitFor { marks.smoothScrollBy(0, 100000); texts(marks).any { it.contains("Гости") } }
    }

    @Test
    fun analyticsAreFilteredByType() {
        val analytics = events(2)
        shows(analytics, "Лица у подъезда")
        analytics.findViewById<View>(R.id.lnrFilters).performClick()
        val filters = screen<FiltersAnalyticsFragment>().requireView()
        row(filters.findViewById(R.id.rvFiltersAnalytics), LocalData.getStringForLayoutByKey("analytics_types")).performClick()
        val chooser = screen<FiltersPageChooserFragment>().requireView()
        val rv = chooser.findViewById<RecyclerView>(R.id.rvFiltersPageChooser)
        // Checks the type whose label contains 'номер', then applies the chooser and the filter
        // screen in turn.
        val box = row(rv, "номер").findViewById<CheckBox>(R.id.checkbox)
        box.isChecked = true
        chooser.findViewById<View>(R.id.tvApplyFilterPage).performClick()
        screen<FiltersAnalyticsFragment>().requireView().findViewById<View>(R.id.tvApplyFilter).performClick()
        val page = screen<EventsFragment>().childFragmentManager.fragments[2].requireView()
        try {
            // The filtered list must keep the plate event and drop the face event.
            waitFor { texts(layout(list(page))).let { t -> t.any { it.contains("1234 AB-7") } && t.none { it.contains("Лица у подъезда") } } }
        } catch (e: AssertionError) {
            throw AssertionError("filtered: ${texts(list(page))}")
        }
    }

    @Test
    fun pushedMarkPassesTheCameraFilterOnlyForAChosenCamera() {
        val main = startMain()
        // The choice as the choose-cameras screen stores it: the chosen cameras, whole.
        main.chosenCamerasMarks = Gson().toJson(arrayListOf(VideocontrolCamera(id = 1)), Set::class.java)
        // Camera 1 is the chosen one, so a push from camera 1 passes and a push from camera 2 does
        // not.
        assertTrue(main.isMarkFromPushGetsIntoFilter(VideocontrolEvent(camera_id = 1)))
        assertFalse(main.isMarkFromPushGetsIntoFilter(VideocontrolEvent(camera_id = 2)))
    }

    @Test
    fun markOpensTheArchiveAtItsTime() {
        val marks = events(1)
        shows(marks, "Машина во дворе")
        clickable(list(marks), "Машина во дворе").performClick()
        // Clicking the mark opens the player once mobile data is accepted.
        continueOnMobileData()
        val data = screen<PlayerFragment>().requireArguments().getSerializable("PLAYER_DATA") as PlayerData
        assertEquals(2, data.list[data.position].id)
        // PlayerData points at camera 2, and its mark's from time equals the from time of mark 2
        // on the server.
        assertEquals(api("GET", "marks")["data"].asJsonArray.map { it.asJsonObject }.first { it.get("id").asInt == 2 }.get("from").asString, data.mark?.from)
    }
}
