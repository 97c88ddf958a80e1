package by.pribevia.cctv.ui.player.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.ContextCompat
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.player.zoom.PlayCameraCallback
import by.pribevia.cctv.ui.utils.toPx
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Диапозон архива, если не использоваться с задержкой, по умоляанию = 30 сек
 */
const val CUT_LAST_RANGE_ARCHIVE: Int = 30000

/**
 * Диапозон архива, если использовать с предзагрузкой, по умоляанию = 31 сек
 */
const val CUT_LAST_RANGE_ARCHIVE_WITH_DELAY: Int = 31000

/**
 * Horizontal time tape of the player. The centre line is the time shown (cursor); the tape shows
 * the archive ranges and the marks around it. Dragging moves the cursor within the archive, pinching
 * changes the visible span (5 min to 24 h); on release the time is handed to playCameraCallback:
 * as archive, or as live when it is within the last CUT_LAST_RANGE_ARCHIVE ms that the archive
 * cannot serve yet.
 */
class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var playCameraCallback: PlayCameraCallback? = null
    var liveTimeCallback: LiveTimeCallback? = null

    /**
     * The time at the centre line.
     */
    val cursor: Calendar = Calendar.getInstance()
    var isLive = true

    /**
     * Earliest time the archive holds, in ms; the cursor is not dragged before it.
     */
    var archiveStart = 0L

    /**
     * Archive ranges and marks as (from, to) in ms.
     */
    var archiveRanges: List<Pair<Long, Long>> = emptyList()
        set(value) { field = value; invalidate() }
    var marks: List<Pair<Long, Long>> = emptyList()
        set(value) { field = value; invalidate() }

    var canHandle = true

    private var span = 60 * 60 * 1000L
    private var lastX = 0f
    private var isDragging = false
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11.toPx().toFloat() }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            span = (span / detector.scaleFactor).toLong().coerceIn(5 * 60 * 1000L, 24 * 60 * 60 * 1000L)
            invalidate()
            return true
        }
    })

    fun setTime(calendar: Calendar) {
        if (isDragging) return
        cursor.timeInMillis = calendar.timeInMillis
        invalidate()
    }

    fun getLeftTimelineCalendar(): Calendar =
        Calendar.getInstance().apply { timeInMillis = cursor.timeInMillis - span / 2 }

    fun getRightTimelineCalendar(): Calendar =
        Calendar.getInstance().apply { timeInMillis = cursor.timeInMillis + span / 2 }

    private fun toX(time: Long) = width / 2f + (time - cursor.timeInMillis).toFloat() / span * width

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        paint.color = ContextCompat.getColor(context, R.color.timeline_archive)
        archiveRanges.forEach { canvas.drawRect(toX(it.first), h / 2, toX(it.second), h, paint) }
        paint.color = ContextCompat.getColor(context, R.color.timeline_mark)
        marks.forEach { canvas.drawRect(toX(it.first), h / 2, maxOf(toX(it.second), toX(it.first) + 2.toPx()), h * 3 / 4, paint) }

        // A tick with its time every 1/6 of the span, on round minutes.
        paint.color = ContextCompat.getColor(context, R.color.white)
        val step = maxOf(60 * 1000L, span / 6 / 60000 * 60000)
        val left = getLeftTimelineCalendar()
        val offset = left.get(Calendar.ZONE_OFFSET) + left.get(Calendar.DST_OFFSET)
        var t = (left.timeInMillis + offset) / step * step - offset
        while (t <= cursor.timeInMillis + span / 2) {
            val x = toX(t)
            canvas.drawLine(x, h / 2, x, h * 5 / 8, paint)
            canvas.drawText(timeFormat.format(t), x - paint.measureText("00:00") / 2, h / 2 - 4.toPx(), paint)
            t += step
        }
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        canvas.drawRect(width / 2f - 1.toPx(), 0f, width / 2f + 1.toPx(), h, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canHandle) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isDragging = true
                lastX = event.x
                if (isLive) liveTimeCallback?.stopTimeLive()
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                val now = Calendar.getInstance().timeInMillis
                cursor.timeInMillis = (cursor.timeInMillis - ((event.x - lastX) / width * span).toLong())
                    .coerceIn(minOf(archiveStart, now), now)
                lastX = event.x
                invalidate()
            }
            // The drag goes on with the finger that stays down.
            MotionEvent.ACTION_POINTER_UP -> lastX = event.getX(if (event.actionIndex == 0) 1 else 0)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
                val isArchive = cursor.timeInMillis < Calendar.getInstance().timeInMillis - CUT_LAST_RANGE_ARCHIVE
                if (isArchive || !isLive) {
                    playCameraCallback?.playCameraArchive(cursor.clone() as Calendar, isArchive)
                } else {
                    liveTimeCallback?.startHandlerAndChangeDateLive()
                }
            }
        }
        return true
    }
}
