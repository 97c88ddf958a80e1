/*
 * A NestedScrollView that takes a gesture for itself only while the player fragment's
 * mark-creation flag is set, so child views otherwise receive every touch.
 */
package by.pribevia.cctv.ui.player

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class NestedScrollViewTouch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {

    // Touches are intercepted only while the mark creation view is shown
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (!PlayerFragment.isCreateMarkViewShown) {
            // Returning false here means children keep the whole gesture.
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }
}
