/*
 * Turns touch input into a scale-and-offset matrix for the TextureView's content. The scale
 * detector sees every event first, and while no pinch is in progress the gesture detector handles
 * taps, drags and flings. zoom, dx and dy are the shared state, and every change to them goes
 * through applyTransform, which clamps the offset to the current zoom before it sets the matrix. A
 * tap goes to the hosting Context if it implements ShowCameraControllerCallback, and a fling goes
 * to showNextPageCallback.
 */
package by.pribevia.cctv.ui.player.zoom

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import kotlin.math.abs

/**
 * TextureView with pinch zoom (1x to MAX_ZOOM) and panning while zoomed. A tap asks the activity
 * to show the camera controls; a horizontal fling at 1x goes to the next or previous page.
 */
class ZoomableTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs) {

    /**
     * Receives horizontal flings made at 1x; while it is null, flings do nothing.
     */
    var showNextPageCallback: ShowNextPageCallback? = null

    /**
     * Zoom factor, kept within 1..MAX_ZOOM by the pinch handler and reset to 1 by resetZoom.
     */
    private var zoom = 1f
    /**
     * Offset in view pixels after scaling around the centre; applyTransform keeps dx and dy within
     * plus or minus the overhang on each axis.
     */
    private var dx = 0f
    private var dy = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scale factors multiply, so a pinch factor of 1.5 at zoom 3 gives 4.5, which is
            // clamped to 4.
            zoom = (zoom * detector.scaleFactor).coerceIn(1f, MAX_ZOOM)
            applyTransform()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            (context as? ShowCameraControllerCallback)?.onShowCameraController()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At 1x the picture exactly fills the view, so a drag moves nothing.
            if (zoom > 1f) {
                // distanceX is the old position minus the new one, so subtracting it moves the
                // picture with the finger.
                dx -= distanceX
                dy -= distanceY
                applyTransform()
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Flings count only at exactly 1x and when more horizontal than vertical; a
            // right-to-left fling has negative velocityX and is reported as onSwipeLeft.
            if (zoom == 1f && abs(velocityX) > abs(velocityY)) {
                if (velocityX < 0) showNextPageCallback?.onSwipeLeft() else showNextPageCallback?.onSwipeRight()
            }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Skipping the gesture detector during a pinch keeps two-finger movement from being taken
        // as a pan or a fling.
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        // Returning true makes the view receive the rest of each gesture's events.
        return true
    }

    fun resetZoom() {
        // dx and dy are not zeroed here, but at zoom 1 applyTransform clamps them to 0, so the
        // offset is cleared as well.
        zoom = 1f
        applyTransform()
    }

    private fun applyTransform() {
        // The picture may move at most as far as it overhangs the view on each side.
        val maxX = width * (zoom - 1) / 2
        // For example, a 1000-pixel-wide view at zoom 2 overhangs by 500 pixels on each side, so
        // maxX is 500.
        val maxY = height * (zoom - 1) / 2
        dx = dx.coerceIn(-maxX, maxX)
        dy = dy.coerceIn(-maxY, maxY)
        setTransform(Matrix().apply {
            // Scaling around the centre makes the overhang equal on both sides, which the
            // symmetric clamp relies on; postTranslate applies the offset after scaling, so dx and
            // dy stay in view pixels.
            setScale(zoom, zoom, width / 2f, height / 2f)
            postTranslate(dx, dy)
        })
    }

    companion object {
        private const val MAX_ZOOM = 4f
    }
}
