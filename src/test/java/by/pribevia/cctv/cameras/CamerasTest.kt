/*
 * Runs end-to-end tests of the cameras tab, the player, screenshots and marks, driving
 * MainActivity under Robolectric against the test server reached through server and api. start()
 * signs in, fakes an active Wi-Fi connection and waits for the all-cameras adapter to have items;
 * every test calls it first. The helpers open screens, find rows by their visible text and poll
 * asynchronous results with waitFor. Assertions check both what the views show and what the server
 * now holds, which is read back through api.
 */
package by.pribevia.cctv.cameras

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.custom.CustomFragmentStatePagerAdapter
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import by.pribevia.cctv.ui.utils.manager.LocalData
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.Calendar

/** The cameras, player, screenshots and marks jobs, through MainActivity against the stand-in server. */
class CamerasTest : AppTest() {

    /**
     * Set in start(), which every test calls before using it.
     */
    private lateinit var main: MainActivity
    private val app = RuntimeEnvironment.getApplication()

    private fun start() {
        signIn()
        // On Wi-Fi: the app asks before playing over mobile data.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        main = launch()
        // Tests continue only once the all-cameras adapter has items, so later row lookups have
        // something to find.
        waitFor { main.camerasFragment?.fragmentAll?.parentAdapter?.itemCount?.let { it > 0 } }
    }

    /**
     * Shorthand lookups that fail at once with a NullPointerException when the id is not in the
     * hierarchy.
     */
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> MainActivity.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Polls the currently attached children for one whose texts include the given text; recycled
     * rows outside the visible area are not children and cannot be found.
     */
    private fun RecyclerView.row(text: String): View =
        waitFor { (0 until childCount).map { getChildAt(it) }.firstOrNull { text in texts(it) } }

    /** A click as a user makes it, past the app's 1 s double-tap guard. */
    private fun click(view: View) {
        idle()
        // performClick returns false when no click listener is set, so this assert catches a view
        // that ignores clicks.
        assertTrue(view.performClick())
        // Runs the work that the click posted to the main looper before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun player(name: String): PlayerFragment {
        val cameras = main.camerasListAll.value!!
        // Opens the player from the full list at the index of the named camera; an unknown name
        // gives index -1.
        main.openPlayerFragment(cameras, cameras.indexOfFirst { it.name == name })
        return main.await()
    }

    /**
     * Waiting on the current media item's URI both returns the URL and holds the test until the
     * player has an item set.
     */
    private fun PlayerFragment.streamUrl() = waitFor { exoPlayer?.currentMediaItem?.localConfiguration?.uri?.toString() }

    /**
     * Titles of every mark the server holds, fetched fresh on each call.
     */
    private fun serverMarks(): List<String> = api("GET", "marks")["data"].asJsonArray.map { it["title"].asString }

    @Test
    fun cameraListsShowAllFavouritesAndGroupsAsListAndGrid() {
        start()
        val cameras = main.camerasFragment!!
        val all = cameras.requireView().v<RecyclerView>(R.id.rv_list_group_all)
        // The all-cameras list shows two top-level groups with the same title; each row's first
        // text is its title.
        assertEquals(listOf("Минск", "Минск"), waitFor { (0 until all.childCount).map { texts(all.getChildAt(it))[0] }.takeIf { it.size == 2 } })
        click(all.row("Минск"))
        // After the click, the first group's nested list is shown with two cameras in it.
        val inner = waitFor { all.getChildAt(0).v<RecyclerView>(R.id.rv_list_inner).takeIf { it.isShown && it.childCount == 2 } }
        assertTrue("Двор" in texts(inner))
        val favourites = cameras.fragmentFavorite!!.requireView()
        assertEquals(listOf("Подъезд 1", "Парковка"), waitFor {
            favourites.v<RecyclerView>(R.id.rv_list_f).let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it))[0] } }.takeIf { it.size == 2 }
        })
        val groups = cameras.fragmentGroup!!.requireView().v<RecyclerView>(R.id.rv_list_group_g)
        assertEquals(listOf("Дом", "Работа"), waitFor { (0 until groups.childCount).map { texts(groups.getChildAt(it))[0] }.takeIf { it.size == 2 } })

        // The style toggle stores tiles in prefs.needTiles, after which the favourites page shows
        // its grid and hides its list.
        click(main.v(R.id.bt_camera_style_view))
        assertTrue(prefs.needTiles)
        val grid = favourites.v<RecyclerView>(R.id.rv_grid_f)
        waitFor { grid.isShown && !favourites.v<View>(R.id.rv_list_f).isShown }
        assertTrue("Парковка" in texts(grid))
    }

    @Test
    fun searchFindsCamerasByName() {
        start()
        val field = main.v<EditText>(R.id.edt_searching)
        field.requestFocus()
        val search = main.await<SearchFragment>()
        // The lowercase query must match 'Двор', so the search ignores case for this name.
        field.setText("двор")
        val results = search.requireView().v<RecyclerView>(R.id.rv_search_result)
        assertEquals("Двор", texts(results.row("Двор"))[0])
        // Exactly one row appears, so no other camera name contains the query.
        assertEquals(1, results.childCount)
    }

    @Test
    fun tappingACameraPlaysItsLiveStream() {
        start()
        val list = main.camerasFragment!!.fragmentFavorite!!.requireView().v<RecyclerView>(R.id.rv_list_f)
        click(list.row("Парковка"))
        val player = main.await<PlayerFragment>()
        // Live playback loads the high-quality HLS playlist of stream 3 from the test server.
        assertEquals(server.baseUrl() + "media/streams/3/high/index.m3u8", player.streamUrl())
        assertTrue(PlayerFragment.isLive())
        assertEquals("Парковка", player.requireView().v<TextView>(R.id.tv_camera_name_player).text.toString())
    }

    @Test
    fun draggingTheTimelineBackOpensTheArchiveAtThatTime() {
        start()
        val player = player("Подъезд 1")
        // Waits for live playback to load first, so that the switch to the archive shows up as a
        // change of URL.
        player.streamUrl()
        val timeline = player.requireView().v<View>(R.id.timeLine)
        // The timeline's real laid-out width, so that the fractions below map onto minutes.
        val w = timeline.width.toFloat()
        val t = SystemClock.uptimeMillis()
        // A quarter of the width is a quarter of the hour the timeline spans.
        listOf(MotionEvent.ACTION_DOWN to w * 0.5f, MotionEvent.ACTION_MOVE to w * 0.75f, MotionEvent.ACTION_UP to w * 0.75f)
            .forEach { (action, x) -> timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f, 0)) }
        val url = waitFor { player.exoPlayer?.currentMediaItem?.localConfiguration?.uri?.toString()?.takeIf { "/archive/" in it } }
        // The last path segment is the archive start in seconds; it is multiplied by 1000 to
        // compare in milliseconds.
        val start = url.substringAfterLast("/").removeSuffix(".m3u8").toLong() * 1000
        val expected = System.currentTimeMillis() - 15 * 60 * 1000
        // One minute of slack absorbs the time that passes between the drag and the check.
        assertTrue("archive from $start, expected about $expected", Math.abs(start - expected) < 60 * 1000)
        assertFalse(PlayerFragment.isLive())
        // The live button becomes visible once archive playback is running.
        assertTrue(player.requireView().v<View>(R.id.tv_live_player).isShown)
    }

    @Test
    fun qualityAndSpeedChangeWhatIsPlayed() {
        start()
        val player = player("Подъезд 1")
        player.streamUrl()
        val view = player.requireView()
        click(view.v(R.id.iv_quality_player))
        click(view.v<RecyclerView>(R.id.rv_quality_player).row(LocalData.getStringForLayoutByKey("camera_sd")))
        // Choosing SD switches the stream to the low-quality playlist.
        waitFor { player.streamUrl().endsWith("/low/index.m3u8") }

        // The speed choice is tried on archive playback, started an hour back.
        player.playCameraArchive(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }, true)
        waitFor { "/archive/" in player.streamUrl() }
        click(view.v(R.id.tv_speed_player))
        click(view.v<RecyclerView>(R.id.rv_speeds_player).row("2x"))
        // 2x reaches the ExoPlayer's playback parameters as well as the label.
        assertEquals(2f, player.exoPlayer!!.playbackParameters.speed)
        assertEquals("2x", view.v<TextView>(R.id.tv_speed_player).text.toString())
    }

    @Test
    fun ptzMoveIsAnsweredAndFreesTheButtons() {
        start()
        val player = player("Двор")
        val up = player.requireView().v<View>(R.id.tv_ptz_up)
        waitFor { up.isShown }
        click(up)
        // Right after the click the button is already disabled.
        assertFalse(up.isEnabled)
        // The buttons come back only after the server answered the move.
        waitFor { up.isEnabled }
    }

    @Test
    fun screenshotIsSavedAndListed() {
        start()
        val player = player("Подъезд 1")
        player.streamUrl()
        click(player.requireView().v(R.id.tv_screenshot_player))
        val dir = UtilsSaveScreenshot.getParentDirectory(main, false)
        // singleOrNull keeps the wait going while the folder has zero files or several.
        val file = waitFor { dir.listFiles()?.singleOrNull() }
        // The file name ends with the camera name followed by .jpg.
        assertTrue(file.name.endsWith("-Подъезд 1.jpg"))
        main.onBackPressed()
        main.openScreenshotFragment()
        val list = main.await<ScreenshotFragment>().requireView().v<RecyclerView>(R.id.rv_list_scr)
        // The list shows the one saved file.
        waitFor { list.isShown && list.childCount == 1 }
    }

    @Test
    fun screenshotsAreSharedAndDeleted() {
        start()
        val dir = UtilsSaveScreenshot.getParentDirectory(main, false)
        // Writes a real 4×4 JPEG into the screenshots folder, so the list has one item to load.
        val file = java.io.File(dir, "shot.jpg").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 50, it) }
        }
        main.openScreenshotFragment()
        val view = main.await<ScreenshotFragment>().requireView()
        // The item's parent view carries the long-click that starts selection.
        val item = waitFor { view.findViewById<View>(R.id.img_screenshot) }.parent as View
        assertTrue(item.performLongClick())
        click(view.v(R.id.check_share))
        val chooser = shadowOf(main).nextStartedActivity
        // Sharing goes through a chooser; the intent it wraps is the actual ACTION_SEND.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared stream is a content URI, not a file path.
        assertEquals("content", share.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.scheme)

        // Still selected after sharing.
        click(view.v(R.id.check_delete))
        click(view.v(R.id.item_main_delete))
        // Deleting removes the file from disk, and the list then falls back to its empty screen.
        assertFalse(file.exists())
        waitFor { view.v<View>(R.id.empty_screen).isShown }
    }

    @Test
    fun createdMarkIsHeldByTheServerAndShownInMarks() {
        start()
        val player = player("Подъезд 1")
        player.streamUrl()
        val view = player.requireView()
        click(view.v(R.id.tv_more_player))
        // The more menu opens the create-mark form; saving sends the title to the server.
        click(view.v(R.id.tv_more_create_mark))
        view.v<EditText>(R.id.et_mark_title).setText("Почтальон")
        click(view.v(R.id.tv_mark_save))
        // Success means the server lists the mark and the form has closed.
        waitFor { "Почтальон" in serverMarks() }
        waitFor { !view.v<View>(R.id.scroll_create_mark).isShown }

        main.onBackPressed()
        val page = marksPage()
        // The new mark then appears on the events tab's marks page.
        waitFor { find(page, "Почтальон") }
    }

    @Test
    fun deletingAMarkRemovesItFromTheServer() {
        start()
        val page = marksPage()
        val title = waitFor { find(page, "Курьер") }
        var row: View = title
        // Walks up from the title to the first ancestor that holds the row's menu icon.
        while (row.findViewById<View>(R.id.icMenuCustom) == null) row = row.parent as View
        click(row.v(R.id.icMenuCustom))
        val actions = main.v<RecyclerView>(R.id.rv_marks_actions)
        click(actions.row(LocalData.getStringForLayoutByKey("list_marks_actions_delete")))
        // Delete in the actions list removes the mark from the server.
        waitFor { "Курьер" !in serverMarks() }
    }

    /** The events tab's marks page, swiped to as a user does. */
    private fun marksPage(): View {
        main.v<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_events
        val events = main.await<EventsFragment>()
        // Waits until the pager has an adapter, so that its pages can be looked up.
        val pager = waitFor { events.view?.findViewById<ViewPager>(R.id.viewPager)?.takeIf { it.adapter != null } }
        // The page index is found by comparing each page's fragment to fragmentCustom by identity;
        // first throws if none match.
        pager.currentItem = (0 until pager.adapter!!.count).first { (pager.adapter as CustomFragmentStatePagerAdapter).getItem(it) === events.fragmentCustom }
        return events.fragmentCustom!!.requireView()
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; it returns the
     * first match in child order, or null.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun archiveClipIsDownloaded() {
        start()
        // The test continues only once the server sees a subscriber on the channel private-user.7.
        waitFor { server.hasSocketSubscriber("private-user.7") }
        val player = player("Подъезд 1")
        player.streamUrl()
        val view = player.requireView()
        click(view.v(R.id.tv_more_player))
        click(view.v(R.id.tv_more_download))
        click(view.v(R.id.tv_download_save))
        val downloads = shadowOf(main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val request = waitFor { downloads.requestCount.takeIf { it > 0 }?.let { downloads.getRequest(0) } }
        // The request reaches Android's DownloadManager with a URL under the server's
        // media/downloads/.
        assertTrue(shadowOf(request).uri.toString().startsWith(server.baseUrl() + "media/downloads/"))
        // The loading indicator stays shown after the request has been queued.
        assertTrue(view.v<View>(R.id.lnrLoading).isShown)
    }
}
