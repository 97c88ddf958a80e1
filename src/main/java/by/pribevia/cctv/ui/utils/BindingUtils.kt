/*
 * Lets layouts bind android:visibility to a Boolean: true shows the view, and false hides it as
 * GONE so it takes no space.
 */
package by.pribevia.cctv.ui.utils

import android.view.View

import androidx.databinding.BindingAdapter

@BindingAdapter("android:visibility")
fun setViewVisibleOrGone(view: View, isVisible: Boolean) {
    view.visibility = if (isVisible) View.VISIBLE else View.GONE
}
