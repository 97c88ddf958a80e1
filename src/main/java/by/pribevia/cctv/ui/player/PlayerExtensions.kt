/*
 * Padding and enabled-state helpers for player controls. Each padding helper subtracts cutPadding
 * from a base value and then converts it with toPx.
 */
package by.pribevia.cctv.ui.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import by.pribevia.cctv.ui.utils.toPx

/**
 * For example, a cutPadding of 4 gives 8 on every side before conversion.
 */
fun View.setCustomPaddingMarkTitle(cutPadding: Int) =
    setPadding((12 - cutPadding).toPx(), (12 - cutPadding).toPx(), (12 - cutPadding).toPx(), (12 - cutPadding).toPx())

fun View.setCustomPaddingMarkDate(cutPadding: Int) =
    setPadding((12 - cutPadding).toPx(), (12 - cutPadding).toPx(), (12 - cutPadding).toPx(), (12 - cutPadding).toPx())

/**
 * With a cutPadding of 4, left and right get 20 and top and bottom get 10.
 */
fun View.setCustomPaddingMarkButtons(cutPadding: Int) =
    setPadding((24 - cutPadding).toPx(), (14 - cutPadding).toPx(), (24 - cutPadding).toPx(), (14 - cutPadding).toPx())

fun TextView.enableOrDisableMovingButtons(enable: Boolean) {
    isEnabled = enable
    // A disabled button stays visible but is dimmed to 40% opacity.
    alpha = if (enable) 1.0f else 0.4f
}
fun ImageView.enableOrDisableMovingButtons(enable: Boolean) {
    isEnabled = enable
    alpha = if (enable) 1.0f else 0.4f
}
