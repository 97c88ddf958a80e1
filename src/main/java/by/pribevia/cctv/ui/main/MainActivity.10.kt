package by.pribevia.cctv.ui.main

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.password.PasswordFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.collapseVertical
import by.pribevia.cctv.ui.utils.expandVertical
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import logcat.logcat

open class MainActivity : BaseActivity(), View.OnClickListener, MainContract.View,
    ShowCameraControllerCallback {

    private var isPopupShow = false
    private var isAnimationShow = false
    private var adapterMarksAction: ActionMarksAdapter? = null
    private var childCamera: VideocontrolChildCamera? = null
    private var eventParent: VideocontrolEvent? = null
    private var camera: VideocontrolCamera? = null


    /**
     * Shows or hides the group actions sheet. Both modes set isPopupShow and isAnimationShow.
     */
    fun showHideBottomSheetGroup(
        isNeedShow: Boolean,
        childCamera: VideocontrolChildCamera? = null,
        isNewWindow: Boolean = false,
    ) {
        // A null camera keeps the previous group and adapter state. Permissions that are missing
        // or not yet loaded count as denied.
        if (childCamera != null) {
            this.childCamera = childCamera
            this.adapterActionsGroup?.let {
                it.setIdGroup(childCamera.id)
                it.updateActions(
                    isRename = permissionsList.value?.contains("groups-rename") ?: false,
                    isAddCam = permissionsList.value?.contains("groups-cameras-attach") ?: false,
                    isRemove = permissionsList.value?.contains("groups-destroy") ?: false
                )
            }
        }
        if (isNeedShow) {
            isAnimationShow = true
            // The flag is cleared by a timer, not by the animation finishing, so it stays true for
            // 200 ms after the show starts.
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
            }, 200)
            // The status bar is left alone once the activity is finishing or destroyed.
            if (!isDestroyed && !isFinishing) {
                changeStatusBarByKey(this, "KEY_EXPANDED")
            }
            findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)
            val params =
                findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams as CoordinatorLayout.LayoutParams
            // The sheet starts one full height below its resting place. If the view has not been
            // laid out yet, its height is 0 and so is the margin.
            params.bottomMargin = -findViewById<FrameLayout>(R.id.view_bottom_actions_group).height
            findViewById<FrameLayout>(R.id.view_bottom_actions_group).layoutParams = params
            isPopupShow = true

            // Expands from the same negative offset set just above, so the margin and the
            // animation start agree.
            findViewById<FrameLayout>(R.id.view_bottom_actions_group)?.expandVertical(
                -findViewById<FrameLayout>(R.id.view_bottom_actions_group).height
            )
        } else {
            // Immediate hide with no animation. INVISIBLE rather than gone, so the view keeps its
            // laid-out size for the next show.
            if (isNewWindow) {
                isAnimationShow = false
                isPopupShow = false
                if (!isDestroyed && !isFinishing) {
                    changeStatusBarByKey(this, "KEY_HIDDEN")
                }
                findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                findViewById<FrameLayout>(R.id.view_bottom_actions_group)?.visibility = View.INVISIBLE
            } else {
                isAnimationShow = true
                // The collapse starts at once, but the background, status bar and flags are reset
                // 200 ms later, so isPopupShow stays true while the sheet closes.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!isDestroyed && !isFinishing) {
                        changeStatusBarByKey(this, "KEY_HIDDEN")
                    }
                    findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                    isAnimationShow = false
                    isPopupShow = false
                }, 200)

                findViewById<FrameLayout>(R.id.view_bottom_actions_group)?.collapseVertical(0)
            }
        }
    }

    /**
     * Shows or hides the mark actions sheet, using the same timing and flags as the group sheet.
     */
    fun showHideBottomSheetMarks(
        isNeedShow: Boolean,
        mark: VideocontrolEvent? = null,
        isNewWindow: Boolean = false,
    ) {
        // A null mark keeps the previous event and title. Only a non-null mark refreshes the
        // adapter.
        if (mark != null) {
            this.eventParent = mark
            this.adapterMarksAction?.let { action ->

                // The mark counts as inactive when the dates are missing or the camera starts after the mark
                val isActiveLocal =
                    mark.camera?.startAtLocal?.isNotEmpty() != true || mark.from?.isNotEmpty() != true || setCalendarByDateServer(
                        mark.camera?.startAtLocal ?: ""
                    ).after(setCalendarByDateServer(mark.fromLocal))

                findViewById<TextView>(R.id.mark_title)?.text = if (isActiveLocal) {
                    findViewById<LocalizedTextView>(R.id.mark_msg)?.isGone(false)
                    "inactive_mark".getStringForLayoutByKey()
                } else {
                    findViewById<LocalizedTextView>(R.id.mark_msg)?.isGone(true)
                    mark.camera?.name ?: "stub_camera".getStringForLayoutByKey()
                }
                action.logcat { "**MARk = ${mark.type}" }
                action.updateMarkName(
                    isActiveLocal,
                    mark.can_delete,
                    permissionsList.value?.contains("marks-update") ?: false,
                    permissionsList.value?.contains("marks-destroy") ?: false,
                    mark.type == "mark"
                )
            }
        }
        if (isNeedShow) {
            isAnimationShow = true
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
            }, 200)
            if (!isDestroyed && !isFinishing) {
                changeStatusBarByKey(this, "KEY_EXPANDED")
            }
            findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)
            val params =
                findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams as CoordinatorLayout.LayoutParams
            params.bottomMargin = -findViewById<LinearLayout>(R.id.view_bottom_actions_marks).height
            findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams = params
            isPopupShow = true

            findViewById<LinearLayout>(R.id.view_bottom_actions_marks)?.expandVertical(
                -findViewById<LinearLayout>(R.id.view_bottom_actions_marks).height
            )
        } else {
            if (isNewWindow) {
                isAnimationShow = false
                isPopupShow = false
                if (!isDestroyed && !isFinishing) {
                    changeStatusBarByKey(this, "KEY_HIDDEN")
                }
                findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                findViewById<LinearLayout>(R.id.view_bottom_actions_marks)?.visibility = View.INVISIBLE
            } else {
                isAnimationShow = true
                Handler(Looper.getMainLooper()).postDelayed({

                    if (!isDestroyed && !isFinishing) {
                        changeStatusBarByKey(this, "KEY_HIDDEN")
                    }
                    findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                    isAnimationShow = false
                    isPopupShow = false
                }, 200)

                findViewById<LinearLayout>(R.id.view_bottom_actions_marks)?.collapseVertical(0)
            }
        }
    }

    // Hides the keyboard when the user taps outside the focused text field
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the first touch of a gesture is checked, so moves and lifts never hide the
        // keyboard.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            val fragment = supportFragmentManager.findFragmentById(getContainerID())
            // Fields inside the password screen keep focus and keyboard on outside taps.
            if (v is EditText && fragment !is PasswordFragment) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(event)
    }
}
