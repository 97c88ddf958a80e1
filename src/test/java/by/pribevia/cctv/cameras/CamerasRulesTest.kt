/*
 * Checks the helpers that the player and the marks lists depend on: archive range cutting, the
 * timeline's touch handling, Java serialization of the camera holder models, grouping of marks and
 * speed labels. Each test builds its input directly, using Gson for server-shaped JSON and a
 * measured TimelineView for touch. It then asserts on the helper's return value, or on the time
 * the view reports through its PlayCameraCallback. The marks test sets prefs.chosenSortMarks
 * before each groupBySort call, so the grouping reads that preference at the moment it is called.
 */
package by.pribevia.cctv.cameras

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.network.models.Camera
import by.pribevia.cctv.network.models.CameraWithChildCamerasData
import by.pribevia.cctv.network.models.ChildCamera
import by.pribevia.cctv.network.models.ChildUpdateModelData
import by.pribevia.cctv.network.models.GroupModelData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.player.timeline.TimelineView
import by.pribevia.cctv.ui.player.zoom.PlayCameraCallback
import by.pribevia.cctv.ui.utils.cutUnreachableArchiveRanges
import by.pribevia.cctv.ui.utils.getSpeedText
import by.pribevia.cctv.ui.utils.groupBySort
import by.pribevia.cctv.ui.utils.setCalendarServer
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolArchiveRange
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.util.Calendar

/** The rules the player and the marks lists rest on. */
class CamerasRulesTest : AppTest() {

    @Test
    fun archiveRangesAreCutAtTheArchiveStart() {
        val start = setCalendarServer(Calendar.getInstance().apply { timeInMillis = 1_000_000 })
        val ranges = arrayListOf(VideocontrolArchiveRange(100, 500), VideocontrolArchiveRange(200, 900), VideocontrolArchiveRange(50, 1300))
        // Three ranges come back as two: (100, 1000) replaces the first two, and (50, 1300) passes
        // through unchanged.
        assertEquals(listOf(VideocontrolArchiveRange(100, 1000), VideocontrolArchiveRange(50, 1300)), cutUnreachableArchiveRanges(ranges, start))
        // A null start gives an empty list, not the ranges untouched.
        assertEquals(emptyList<VideocontrolArchiveRange>(), cutUnreachableArchiveRanges(ranges, null))
    }

    /** A timeline 600 px wide, laid out as the player shows it. */
    private fun timeline() = TimelineView(RuntimeEnvironment.getApplication()).apply {
        // The exact 600×60 measure and layout give the view a real width to map touch x onto time;
        // an unlaid view would report a width of zero.
        measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        layout(0, 0, 600, 60)
    }

    @Test
    fun timelineIsNotDraggedBeforeTheArchiveStart() {
        val timeline = timeline()
        // The archive begins ten minutes ago, so it falls inside the hour that the timeline spans.
        timeline.archiveStart = System.currentTimeMillis() - 10 * 60 * 1000
        var played: Calendar? = null
        // The callback keeps the last time the timeline asks to play.
        timeline.playCameraCallback = PlayCameraCallback { time, _ -> played = time }
        val t = SystemClock.uptimeMillis()
        // A whole width is an hour back, past the start 10 minutes ago.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
            .forEach { (action, x) -> timeline.onTouchEvent(MotionEvent.obtain(t, t, action, x, 10f, 0)) }
        // The hour-back drag is clamped, so the played time equals archiveStart exactly rather
        // than now minus an hour.
        assertEquals(timeline.archiveStart, played!!.timeInMillis)
    }

    @Test
    fun liftingOneFingerOfAPinchLeavesTheDragWhereTheOtherFingerIs() {
        val timeline = timeline()
        val t = SystemClock.uptimeMillis()
        // Builds a multi-touch event in which each pair is a pointer id and its x; y is fixed at
        // 10 for every finger.
        fun touch(action: Int, vararg fingers: Pair<Int, Float>) = timeline.onTouchEvent(MotionEvent.obtain(t, t, action, fingers.size,
            fingers.map { MotionEvent.PointerProperties().apply { id = it.first } }.toTypedArray(),
            fingers.map { MotionEvent.PointerCoords().apply { x = it.second; y = 10f } }.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
        touch(MotionEvent.ACTION_DOWN, 0 to 100f)
        // The second finger goes down, with pointer index 1 packed into the action bits, which
        // starts a pinch.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0 to 100f, 1 to 400f)
        // An ACTION_POINTER_UP with no index bits means pointer index 0, so finger 0 lifts and
        // finger 1 at x 400 stays down.
        touch(MotionEvent.ACTION_POINTER_UP, 0 to 100f, 1 to 400f)
        // The finger left down moves a tenth of the width: six minutes of the hour shown.
        touch(MotionEvent.ACTION_MOVE, 1 to 460f)
        // back is how far the cursor now sits before the current time; a move from 400 to 460 is
        // 60 of 600 px.
        val back = System.currentTimeMillis() - timeline.cursor.timeInMillis
        // The check allows one minute either side of six minutes.
        assertTrue("moved back $back ms", Math.abs(back - 6 * 60 * 1000) < 60 * 1000)
    }

    @Test
    fun cameraHoldersOfTheOlderModelsSerialize() {
        // The camera is parsed with nested streams, services and archive ranges, so those nested
        // types are also in the serialized object graph.
        val camera = Gson().fromJson(
            """{"id":1,"name":"Двор","streams":[{"id":2}],"services":{"ptz":true},"archive_ranges":[{"duration":60,"from":0}]}""",
            Camera::class.java
        )
        // A ChildCamera nested inside another ChildCamera covers the recursive holder.
        val child = ChildCamera(arrayListOf(camera), arrayListOf(ChildCamera(arrayListOf(camera))))
        // Each holder is written with Java serialization; the test fails with
        // NotSerializableException if any object reachable from it cannot be written.
        listOf(ChildUpdateModelData("add", 0, camera), GroupModelData(child, true), CameraWithChildCamerasData(0, arrayListOf(camera)))
            .forEach { ObjectOutputStream(ByteArrayOutputStream()).writeObject(it) }
    }

    @Test
    fun marksAreGroupedByTheChosenSort() {
        // Four marks: two on the same camera with titles that start in different case, one on a
        // second camera, and one with a null title and a null camera.
        val marks = Gson().fromJson(
            """[{"title":"арка","camera":{"name":"Двор"}},{"title":"Авто","camera":{"name":"Двор"}},
               {"title":"Гости","camera":{"name":"Подъезд 1"}},{"title":null,"camera":null}]""",
            Array<VideocontrolEvent>::class.java
        ).toCollection(ArrayList())
        prefs.chosenSortMarks = "title"
        // Sorted by title, 'арка' and 'Авто' share the capital-letter group 'А', and the
        // null-title mark goes to an empty-titled group that comes last.
        assertEquals(listOf("А" to 2, "Г" to 1, "" to 1), groupBySort(marks).map { it.groupTitle to it.list.size })
        prefs.chosenSortMarks = "camera_name"
        // Sorted by camera name, groups use the full name, and the null camera again lands in the
        // trailing empty group.
        assertEquals(listOf("Двор" to 2, "Подъезд 1" to 1, "" to 1), groupBySort(marks).map { it.groupTitle to it.list.size })
    }

    @Test
    fun speedsAreShownAsFactors() {
        // 1.5 is labelled '1x', while 0.5 keeps its fraction as '0.5x'.
        assertEquals(listOf("0.5x", "1x", "2x"), listOf(0.5f, 1.5f, 2f).map { getSpeedText(it) })
    }
}
