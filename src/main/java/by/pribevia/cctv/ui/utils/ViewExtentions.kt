/*
 * Extension helpers for Android views: switching visibility directly or with fades, animating
 * bottom margin, height, padding and margins, converting between dp and px, setting fonts and
 * layout params, and tinting backgrounds. Most animation helpers build an anonymous Animation
 * whose applyTransformation runs on every frame, writing alpha or layout params and setting the
 * final visibility when interpolatedTime reaches 1. showAnimatedView uses a main-thread Handler
 * and a per-view map of pending hide tasks, so a later show can cancel a scheduled GONE. Several
 * helpers cast layoutParams to a specific type, so the view must sit in a matching parent.
 */
package by.pribevia.cctv.ui.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.util.WeakHashMap

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.main.MainActivity

/**
 * Default animation length in milliseconds, used both by Animation.duration and by
 * ViewPropertyAnimator.setDuration.
 */
const val ANIM_DURATION = 200L
/**
 * Direction keys matched only by setLayoutParamsCustom; changePaddingsAnim and changeMarginsAnim
 * compare against their own lowercase literals instead.
 */
const val TOP = "TOP"
const val RIGHT = "RIGHT"
const val LEFT = "LEFT"
const val BOTTOM = "BOTTOM"

/**
 * true uses GONE, so the view gives up its layout space; false shows it.
 */
fun View.isGone(value: Boolean){
    this.visibility = if(value) View.GONE else View.VISIBLE

}

fun View.isVisible(value: Boolean){
    visibility = if(value) View.VISIBLE else View.GONE
}

/**
 * INVISIBLE keeps the view's layout space while hiding it.
 */
fun View.isInvisible(value: Boolean){
    visibility = if(value) View.INVISIBLE else View.VISIBLE
}

fun View.isGoneAnim(value: Boolean, duration: Long = ANIM_DURATION){
    // When showing a view that is not yet visible, it starts fully transparent and becomes VISIBLE
    // first, so the fade-in can be seen.
    if (!value && visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    // setListener replaces any listener left on the view's animator by an earlier call.
    this.animate().alpha(if (value) 0F else 1F).setDuration(duration).setListener(
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Visibility is only finalised after the fade ends; alpha goes back to 1 so a
                // later plain visibility change shows the view fully opaque.
                visibility = if (value) View.GONE else View.VISIBLE

                alpha = 1f
            }
        })
}

/**
 * Fades alpha frame by frame up to maxAlpha; hiding ends in INVISIBLE, not GONE, so layout space
 * is kept. Example with maxAlpha 0.8 at interpolatedTime 0.25: hiding gives 0.8 * 0.75 = 0.6,
 * showing gives 0.2.
 */
fun View.isGoneSmooth(isGone: Boolean, maxAlpha: Float = 1f, animDuration: Long = ANIM_DURATION) {
    val va = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (isGone) {
                this@isGoneSmooth.alpha =
                    if (interpolatedTime == 0f) maxAlpha else maxAlpha * (1f - interpolatedTime)
                if (interpolatedTime == 1f) {
                    visibility = View.INVISIBLE
                }
            } else {
                this@isGoneSmooth.alpha = if (interpolatedTime == 0f) {
                    visibility = View.VISIBLE
                    0f
                } else {
                    interpolatedTime * maxAlpha
                }
            }
        }
    }
    va.duration = animDuration
    startAnimation(va)

    requestLayout()
}


/**
 * Uses the system display density, not a per-context one, and truncates. Example: 300 px at
 * density 3.0 gives 100 dp.
 */
fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun View.expandVertical(initialMargin: Int, animDuration: Long = ANIM_DURATION) {
    expandOrCollapseVertical(true, initialMargin, animDuration)
}

fun View.collapseVertical(initialMargin: Int, animDuration: Long = ANIM_DURATION) {
    expandOrCollapseVertical(false, initialMargin, animDuration)
}

fun View.expandAlpha(animDuration: Long = ANIM_DURATION) {
    expandOrCollapseWithAlpha(true, true, animDuration)
}

fun View.collapseAlpha(animDuration: Long = ANIM_DURATION) {
    expandOrCollapseWithAlpha(false, true, animDuration)
}

/**
 * layoutParams must be CoordinatorLayout.LayoutParams or the cast throws on the first frame.
 * Expanding moves bottomMargin from initialMargin to 0; for example, -200 at t = 0.5 gives -200 +
 * 100 = -100. Collapsing moves it toward -height; for example, initialMargin 0 and height 120 at t
 * = 0.5 give -60, and the animation ends at -120 with the view INVISIBLE.
 */
fun View.expandOrCollapseVertical(isExpand: Boolean, initialMargin: Int, animDuration: Long) {
    val va = object : Animation() {


        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val params = layoutParams as CoordinatorLayout.LayoutParams

            if(isExpand) {
                if (interpolatedTime == 0.0f) {
                    visibility = View.VISIBLE
                }
                params.bottomMargin = if (interpolatedTime == 1.0f) {
                    0
                } else {
                    initialMargin - (initialMargin * interpolatedTime).toInt()
                }
            } else{
                params.bottomMargin = if (interpolatedTime == 1.0f) {
                    visibility = View.INVISIBLE
                    -height
                } else {
                    initialMargin - ((height + initialMargin) * interpolatedTime).toInt()
                }
            }

            // Reassigning layoutParams on every frame makes the parent lay the view out again with
            // the new margin.
            layoutParams = params
        }
    }


    va.duration = animDuration
    startAnimation(va)

    requestLayout()
}



/**
 * Before expanding, the view is measured at the parent's exact width with unbounded height to get
 * its natural height; width 0 is used if the parent is not a View. Collapsing starts from the
 * current measuredHeight instead.
 */
fun View.expandOrCollapseWithAlpha(isExpand: Boolean, isWithAlpha: Boolean, animDuration: Long) {

    if(isExpand) {
        measure(
            View.MeasureSpec.makeMeasureSpec((parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }
    val initialHeight = measuredHeight

    if(isExpand) {
        // Height is set to 0 before the view becomes visible, so it does not appear at full size
        // for a frame.
        layoutParams.height = 0
        visibility = View.VISIBLE
    }

    // true makes both child animations share the set's interpolator.
    val animSet = AnimationSet(true)

    animSet.addAnimation(object : Animation() {

        override fun applyTransformation(
            interpolatedTime: Float,
            t: Transformation
        ) {
            if(isExpand) {
                layoutParams.height =
                    if (interpolatedTime == 1f)
                        // The last frame switches to WRAP_CONTENT, so later content changes can
                        // still resize the view.
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else {
                        (initialHeight * interpolatedTime).toInt()
                    }
                requestLayout()
            } else {
                // On collapse, the last frame only sets GONE; the height keeps the value from the
                // previous frame.
                if (interpolatedTime == 1f) {
                    visibility = View.GONE
                } else {
                    layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    requestLayout()
                }
            }
        }

        // Tells the framework that this animation changes the view's bounds.
        override fun willChangeBounds(): Boolean {
            return true
        }
    }.also {
        it.duration = animDuration
    })



    if (isWithAlpha) {
        val alphaAnim = AlphaAnimation(
            if(isExpand) 0f else 1f,
            if(isExpand) 1f else 0f
        ).also {
            it.duration = animDuration
            // fillAfter keeps the final alpha applied after the fade ends.
            it.fillAfter = true
        }

        animSet.addAnimation(alphaAnim)
    }


    startAnimation(animSet)


}

fun View.changePaddingsAnim(direction: String, startPos: Int, endPos: Int, animDuration: Long = ANIM_DURATION){
    val va = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Linear step from startPos to endPos. Example: start 10, end 40 at t = 0.5 gives 10 -
            // (-30 * 0.5) = 25.
            val iteratedValue = startPos - ((startPos - endPos) * interpolatedTime)
            // Only the lowercase strings "top", "right", "bottom" and "left" match; any other
            // value leaves the padding unchanged.
            when(direction){
                "top" -> setPadding(paddingLeft, iteratedValue.toInt(), paddingRight, paddingBottom)
                "right" -> setPadding(paddingLeft, paddingTop, iteratedValue.toInt(), paddingBottom)
                "bottom" -> setPadding(paddingLeft, paddingTop, paddingRight, iteratedValue.toInt())
                "left" -> setPadding(iteratedValue.toInt(), paddingTop, paddingRight, paddingBottom)
            }
        }

    }
    va.duration = animDuration
    startAnimation(va)

    requestLayout()
}

fun View.changeMarginsAnim(direction: String, startPos: Int, endPos: Int, animDuration: Long = ANIM_DURATION){
    val va = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val iteratedValue = startPos - ((startPos - endPos) * interpolatedTime)
            // layoutParams must be MarginLayoutParams or the cast throws.
            val params = layoutParams as ViewGroup.MarginLayoutParams
            when(direction){
                "top" -> params.topMargin = iteratedValue.toInt()
                "right" -> params.rightMargin = iteratedValue.toInt()
                "bottom" -> params.bottomMargin = iteratedValue.toInt()
                "left" -> params.leftMargin = iteratedValue.toInt()
            }

            layoutParams = params
        }
    }
    va.duration = animDuration
    startAnimation(va)
    requestLayout()
}


/**
 * Returns the height in dp, used as milliseconds. Example: 600 px at density 3.0 gives 200 ms.
 */
fun getApropriateCollapseExpandDuration(height: Int, context: Context): Long{
    return (height / context.resources.displayMetrics.density).toInt().toLong()
}

/**
 * Hide tasks run on the main thread, where view visibility may be changed.
 */
private val goneHandler = Handler(Looper.getMainLooper())
/**
 * Holds at most one pending hide task per view, so a newer call can cancel it.
 */
private val pendingGone = WeakHashMap<View, Runnable>()

/**
 * Because of the short-circuit, the MainActivity cast runs only when needShow is true. A show
 * request while isWidgetScreen is true falls into the hide branch.
 */
fun View.showAnimatedView(needShow: Boolean, activity: Activity){
    if(needShow && !(activity as MainActivity).isWidgetScreen){
        // Cancels a pending hide so it cannot set GONE after the view slides back in.
        pendingGone.remove(this)?.let { goneHandler.removeCallbacks(it) }
        visibility = View.VISIBLE
        animate()?.translationX(0f)?.setDuration(150)

    }else if(!activity.isFinishing && !activity.isDestroyed) {
        // Slides the view left by its own width over 150 ms; GONE follows at 160 ms, just after
        // the slide ends.
        animate()?.translationX(-width.toFloat())?.setDuration(150)

        pendingGone.remove(this)?.let { goneHandler.removeCallbacks(it) }
        val goneTask = Runnable {
            pendingGone.remove(this)
            // The activity state is checked again because it may have been finished during the
            // delay.
            if (!activity.isDestroyed && !activity.isFinishing) {
                visibility = View.GONE
            }
        }
        pendingGone[this] = goneTask
        goneHandler.postDelayed(goneTask, 160L)
    }
}

/**
 * Finds the title view as the first child TextView whose text equals title, and makes only that
 * one bold.
 */
fun Toolbar.changeToolbarFont(){
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        if (view is TextView && view.text == title) {
            view.changeFontBold(view.context)
            break
        }
    }
}

/**
 * Loads the typeface from assets again on every call.
 */
fun TextView.changeFont(context: Context){
    typeface = Typeface.createFromAsset(
        context.assets,
        "font/roboto_slab_r.ttf"
    )
}

fun TextView.changeFontBold(context: Context){
    typeface = Typeface.createFromAsset(
        context.assets,
        "font/roboto_slab_b.ttf"
    )
}

/**
 * Searches depth-first in child order and returns the first EditText found, or null if there is
 * none.
 */
fun View.findFirstEditText(): EditText? {
    return when (this) {
        is EditText -> this
        is ViewGroup -> {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is EditText) return child
                if (child is ViewGroup) {
                    val result = child.findFirstEditText()
                    if (result != null) return result
                }
            }
            null
        }
        else -> null
    }
}

/**
 * Does nothing when the params do not support margins.
 */
fun View.setMargins(l: Int, t: Int, r: Int, b: Int) {
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(l, t, r, b)
        requestLayout()
    }
}

/**
 * The given callback receives the clicked view through SafeClickListener.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

const val COORDINATOR = "COORDINATOR"
const val FRAME = "FRAME"
/**
 * Builds new params that replace the old ones entirely, so earlier gravity and margins are lost;
 * at most one margin side is set. An unknown layout string leaves the params unchanged.
 */
fun View.setLayoutParamsCustom(
    layout: String,
    layoutWidth: Int,
    layoutHeight: Int,
    layoutGravity: Int? = null,
    marginDirection: String? = null,
    margin: Int? = null
) {
    when(layout) {
        COORDINATOR -> {
            val params = CoordinatorLayout.LayoutParams(
                layoutWidth,
                layoutHeight
            )

            layoutGravity?.let {
                params.gravity = it
            }

            if (marginDirection != null && margin != null) {
                when (marginDirection) {
                    TOP -> params.topMargin = margin
                    LEFT -> params.leftMargin = margin
                    RIGHT -> params.rightMargin = margin
                    BOTTOM -> params.bottomMargin = margin
                }
            }
            layoutParams = params
        }
        FRAME -> {
            val params = FrameLayout.LayoutParams(
                layoutWidth,
                layoutHeight
            )

            layoutGravity?.let {
                params.gravity = it
            }

            if (marginDirection != null && margin != null) {
                when (marginDirection) {
                    TOP -> params.topMargin = margin
                    LEFT -> params.leftMargin = margin
                    RIGHT -> params.rightMargin = margin
                    BOTTOM -> params.bottomMargin = margin
                }
            }
            layoutParams = params
        }
    }
}

/**
 * Color.parseColor throws IllegalArgumentException on an unparsable string; a background that is
 * neither ColorDrawable nor GradientDrawable is left unchanged.
 */
fun View.changeRoundBackgroundColor(color: String) {
    if(background == null){
        setBackgroundColor(Color.parseColor(color))
    } else {
        if (background is ColorDrawable)
            (background as ColorDrawable).color = Color.parseColor(color)
        if (background is GradientDrawable)
            (background as GradientDrawable).setColor(Color.parseColor(color))
    }
}

/**
 * Tints the background while pressed and clears the tint on release or cancel; the view must have
 * a background. Returning false lets normal click handling continue.
 */
fun ImageView.setClickAnimation() {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                view
                    .background
                    .setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color._ACAFB8_50
                        ),
                        PorterDuff.Mode.SRC_ATOP
                    )
                view.invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view
                    .background
                    .clearColorFilter()
                view.invalidate()
            }
        }
        false
    }
}
