/*
 * Its state is a zoom factor and a pan offset. Scale, scroll, double-tap, drawable and size
 * changes all end in applyMatrix, which recomputes the fit scale from the view and drawable sizes,
 * clamps the pan and sets the image matrix. Each touch event goes to both detectors, so pinch and
 * drag work within one gesture.
 */
package by.pribevia.cctv.ui.custom

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that fits its picture to the view and lets the user pinch-zoom (1x to 4x), pan while
 * zoomed and double-tap back to the fitted size. At 1x it leaves horizontal drags to its parent
 * (a ViewPager).
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * zoom is relative to the fitted size, so 1 means fitted. dx and dy shift the image from its
     * centred position, in pixels.
     */
    private var zoom = 1f
    private var dx = 0f
    private var dy = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // For example zoom 3.5 with a scale factor of 1.5 gives 5.25, which is clamped to 4.
            zoom = (zoom * detector.scaleFactor).coerceIn(1f, 4f)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceX is the old position minus the new one, so subtracting it moves the image
            // with the finger.
            dx -= distanceX
            dy -= distanceY
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            resetZoom()
            return true
        }
    })

    init {
        // The image matrix is only honoured with ScaleType.MATRIX.
        scaleType = ScaleType.MATRIX
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // This is reset on every event. At 1x with one finger the parent may take the drag as a
        // page swipe; while zoomed or pinching it may not.
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f || event.pointerCount > 1)
        // Consuming every event, including the first down, lets both detectors see the whole
        // gesture.
        return true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The fit scale depends on the drawable's size, so it is recomputed for each new image.
        applyMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new view size changes the fit scale and the pan limits.
        applyMatrix()
    }

    /**
     * Drops both zoom and pan, so the next picture or the double-tap starts from the fitted,
     * centred image.
     */
    fun resetZoom() {
        zoom = 1f
        dx = 0f
        dy = 0f
        applyMatrix()
    }

    private fun applyMatrix() {
        val d = drawable ?: return
        // The matrix cannot be built before layout (width 0) or for a drawable with no intrinsic
        // size; it is applied later from onSizeChanged or setImageDrawable.
        if (width == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // The smaller ratio fits the whole picture. For example a 1000x500 view and a 2000x2000
        // image give min(0.5, 0.25) = 0.25, so the image is 500x500.
        val fit = minOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        val w = d.intrinsicWidth * fit * zoom
        val h = d.intrinsicHeight * fit * zoom
        // A side larger than the view may move within its overhang; a smaller one stays centred.
        val maxX = maxOf(0f, (w - width) / 2)
        // In that example at zoom 4 the image is 2000x2000, so dx may range over ±500 and dy over
        // ±750.
        val maxY = maxOf(0f, (h - height) / 2)
        dx = dx.coerceIn(-maxX, maxX)
        dy = dy.coerceIn(-maxY, maxY)
        imageMatrix = Matrix().apply {
            setScale(fit * zoom, fit * zoom)
            // The first term centres the scaled image; the clamped pan is added to it.
            postTranslate((width - w) / 2 + dx, (height - h) / 2 + dy)
        }
    }
}
