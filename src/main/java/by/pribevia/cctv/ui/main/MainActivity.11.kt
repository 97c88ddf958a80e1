package by.pribevia.cctv.ui.main

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.data.CameraWithChildCamerasData
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupFragment
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.cameras.types.FavoriteCamerasFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsFragment
import by.pribevia.cctv.ui.extra.ExtraFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment
import by.pribevia.cctv.ui.intercom.add_visitor.VisitorCodeFragment
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment
import by.pribevia.cctv.ui.password.PasswordFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.report.ReportFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotDetailFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.session.SessionFragment
import by.pribevia.cctv.ui.settings.language.LanguageSettingsFragment
import by.pribevia.cctv.ui.support.SupportFragment
import by.pribevia.cctv.ui.utils.LocalizedEditText
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import javax.inject.Inject

class MainActivity : BaseActivity(), View.OnClickListener, MainContract.View,
    ShowCameraControllerCallback {

    /**
     * Error types recorded in errorType. Back from the screenshot detail checks them to show the
     * error overlay again.
     */
    companion object {
        const val ERROR_TYPE_TECHNICAL = "ERROR_TYPE_TECHNICAL"
        const val ERROR_TYPE_CONNECTION = "ERROR_TYPE_CONNECTION"
        const val ERROR_TYPE_FORCE_UPDATE = "ERROR_TYPE_FORCE_UPDATE"
    }

    @Inject
    lateinit var presenter: MainContract.Presenter

    /**
     * isPopupShow and isAnimationShow decide whether back closes a sheet, is ignored, or leaves
     * the screen.
     */
    private var isPopupShow = false
    private var modelDataEvents: CameraWithChildCamerasData? = null
    private var camera: VideocontrolCamera? = null
    private var isAnimationShow = false
    private var chosenTempType: String? = null
    private var isBackPressedFromEvents = false
    private var isFromIntercom: Boolean = false
    private var isFromMarksTab: Boolean = false
    /**
     * When set, leaving the player clears the whole back stack and then reopens marks or the
     * camera screen.
     */
    private var needClearTopFlag = false
    private var errorType: String? = null

    // Closes the open popup of the current screen first; otherwise leaves the screen.
    override fun onBackPressed() {
        // Every exception here, such as a missing view or an unexpected layoutParams type, is
        // printed and the back press is dropped, so the screen stays as it is.
        try {
            hideKeyboard(this)
            // Cleared on every press. It becomes true only in the Events branch below, when that
            // screen is left with model data.
            isBackPressedFromEvents = false
            when (val fragment = fragmentManager.findFragmentById(containerID)) {
                is CamerasFragment -> {
                    if (isPopupShow) {
                        // While a sheet animation is running, the press does nothing at all. The
                        // app is not closed either.
                        if (!isAnimationShow) {
                            val params = findViewById<FrameLayout>(R.id.view_bottom_actions).layoutParams as CoordinatorLayout.LayoutParams
                            // A zero bottom margin on a visible view_bottom_actions marks that
                            // sheet as the open one. Any other state means the group sheet is the
                            // one to hide.
                            if (params.bottomMargin == 0 && findViewById<FrameLayout>(R.id.view_bottom_actions).visibility == View.VISIBLE)
                                showHideBottomSheet(false)
                            else showHideBottomSheetGroup(false)
                        }
                    } else finishAffinity()
                }
                is SearchFragment -> {
                    if (isPopupShow) {
                        if (!isAnimationShow) showHideBottomSheet(false)
                    } else {
                        val edtText = findViewById<LocalizedEditText>(R.id.edt_searching).text.toString()
                        findViewById<ImageView>(R.id.bt_camera_style_view).isGone(false)
                        if (edtText.isNotEmpty()) findViewById<LocalizedEditText>(R.id.edt_searching).text?.clear() else {
                            findViewById<LocalizedEditText>(R.id.edt_searching).isEnabled = false
                            findViewById<LocalizedEditText>(R.id.edt_searching).isEnabled = true
                        }
                        findViewById<LocalizedEditText>(R.id.edt_searching).clearFocus()
                        findViewById<ImageView>(R.id.iv_delete_input)?.isGone(true)
                        super.onBackPressed()
                    }
                }
                is EventsFragment -> {
                    if (isPopupShow) {
                        if (!isAnimationShow) {
                            val params = findViewById<LinearLayout>(R.id.view_bottom_actions_marks).layoutParams as CoordinatorLayout.LayoutParams
                            if (params.bottomMargin == 0 && findViewById<LinearLayout>(R.id.view_bottom_actions_marks).visibility == View.VISIBLE)
                                showHideBottomSheetMarks(false)
                        }
                    } else if (fragment.getModelData() != null) {
                        // Events opened with model data is a pushed screen, so it pops and
                        // restores sensor rotation. Without model data it is the tab itself, and
                        // the task is closed.
                        requestedOrientation = SCREEN_ORIENTATION_SENSOR
                        isBackPressedFromEvents = true
                        modelDataEvents = null
                        super.onBackPressed()
                    } else finishAffinity()
                }
                is FiltersAnalyticsFragment -> {
                    chosenTempType = ""
                    super.onBackPressed()
                }
                is ExtraFragment -> {
                    if (fragment.isPopupShow()) fragment.setStateExtraBehavior(BottomSheetBehavior.STATE_HIDDEN) else finishAffinity()
                }
                is IntercomsFragment -> {
                    if (fragment.isPopupActionsShow()) fragment.setStateBottomSheetActions(BottomSheetBehavior.STATE_HIDDEN) else finishAffinity()
                }
                is IntercomsSettingsFragment -> {
                    when {
                        fragment.isPopupTimeShow() -> fragment.setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDateShow() -> fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
                        else -> super.onBackPressed()
                    }
                }
                is VisitorCodeFragment -> {
                    backToIntercomFragment()
                }
                is AddVisitorFragment -> {
                    when {
                        fragment.isPopupTimePickerShow() -> fragment.setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDatePickerShow() -> fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupIntercomPickerShow() -> fragment.setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_HIDDEN)
                        else -> super.onBackPressed()
                    }
                }
                is PlayerFragment -> {
                    // Runs on every press in the player, even when the press only closes a popup.
                    setWidgetScreen(false)
                    // Order matters here. Only the first open popup is closed per press, and the
                    // archive sheet's own pickers must close before the sheet itself.
                    when {
                        fragment.isPopupMoreShow() -> fragment.setStateBehaviorMore(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupSpeedsShow() -> fragment.setStateBehaviorSpeeds(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupQualityShow() -> fragment.setStateBehaviorQuality(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupMarksShow() -> fragment.setStateBehaviorMarks(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDownloadArchiveShow() -> {
                            when {
                                fragment.isPopupTimePickerShow() -> {
                                    fragment.setStateBehaviorTimePicker(
                                        BottomSheetBehavior.STATE_HIDDEN,
                                        true
                                    )
                                }
                                fragment.isPopupDatePickerShow() -> {
                                    fragment.setStateBehaviorDatePicker(
                                        BottomSheetBehavior.STATE_HIDDEN
                                    )
                                }
                                else -> fragment.setStateBehaviorDownloadArchive(BottomSheetBehavior.STATE_HIDDEN)
                            }
                        }
                        fragment.isPopupDatePickerShow() -> fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupTimePickerShow() -> {
                            fragment.setStateBehaviorTimePicker(
                                BottomSheetBehavior.STATE_HIDDEN,
                                true
                            )
                            // From the create-mark view, closing the time picker ends the press.
                            // Otherwise the press steps back to the date picker by expanding it.
                            if (PlayerFragment.isCreateMarkViewShown) return
                            fragment.setStateBehaviorDatePicker(BottomSheetBehavior.STATE_EXPANDED)
                        }
                        PlayerFragment.isCreateMarkViewShown -> {
                            // With a changed mark, the create-mark mode ends, marks are refreshed
                            // and the player is left. Without one, only the create-mark view
                            // closes.
                            if (fragment.getChangedMark() != null) {
                                PlayerFragment.isCreateMarkViewShown = false
                                fragment.showMarksAfterUpdate()
                                requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                                super.onBackPressed()
                            } else {
                                fragment.closeCreateMarkView()
                            }
                        }
                        else -> {
                            // Ignored while the player animation runs.
                            if (!fragment.isAnimationShow()) {
                                // The back count never passes the launch count. For example, with
                                // launch 3 and back 3, it stays at 3.
                                if (prefs.countSessionCameraBack < prefs.countSessionCameraLaunch)
                                    prefs.countSessionCameraBack =
                                        prefs.countSessionCameraBack + 1
                                requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                                // Pops the entire back stack, including the first entry. Because
                                // of this, the branches below must open a screen again themselves.
                                if (needClearTopFlag) {
                                    fragmentManager.popBackStack(
                                        null,
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                                    )
                                }
                                // The marks-tab origin applies only when no events model data is
                                // held. The flag is used once and then cleared.
                                if (isFromMarksTab && modelDataEvents == null) {
                                    isFromMarksTab = false
                                    if (needClearTopFlag) {
                                        openMarksFragment()
                                    }
                                    findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_events
                                } else {
                                    // When the player came from intercom, it pops back there.
                                    // Otherwise the cameras tab is selected.
                                    if (isFromIntercom) super.onBackPressed()
                                    else findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.nav_cameras
                                    if (needClearTopFlag) {
                                        router.navigateTo("SCREEN_CAMERA")
                                    }
                                }
                            }
                        }
                    }
                }
                is PasswordFragment -> {
                    // The toast is shown before popping, while the fragment can still report the
                    // saved state.
                    if (fragment.isPasSaved()) showToast(getStringForLayoutByKey("pas_saved"))
                    super.onBackPressed()
                }
                is ScreenshotFragment -> {
                    when {
                        fragment.isPopupShow() -> fragment.setStateDeleteBehavior(BottomSheetBehavior.STATE_HIDDEN)
                        // If an animation is running, the press is ignored.
                        !fragment.isAnimationShow() -> super.onBackPressed()
                    }
                }
                is ScreenshotDetailFragment -> {
                    when {
                        fragment.isPopupShow() -> fragment.setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
                        fragment.isPopupDeleteShow() -> fragment.setStateDeleteBehavior(
                            BottomSheetBehavior.STATE_HIDDEN
                        )
                        !fragment.isAnimationShow() -> {
                            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                            // Leaving the detail screen shows the error overlay again when one of
                            // the three error types is recorded.
                            if (errorType == ERROR_TYPE_CONNECTION || errorType == ERROR_TYPE_TECHNICAL || errorType == ERROR_TYPE_FORCE_UPDATE)
                                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                            super.onBackPressed()
                        }
                    }
                }
                is SessionFragment -> {
                    when {
                        fragment.isPopupShow() -> {
                            if (!fragment.isAnimationShow()) fragment.showHideBottomSheet(false)
                        }
                        else -> super.onBackPressed()
                    }
                }
                is LanguageSettingsFragment -> {
                    val frameLoading = findViewById<FrameLayout>(R.id.frame_loading)
                    // While the loading frame is visible, back is ignored.
                    if (!(frameLoading != null && frameLoading.visibility == View.VISIBLE)) super.onBackPressed()
                }
                is SupportFragment -> {
                    when {
                        fragment.isPopupShow() -> fragment.setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
                        else -> super.onBackPressed()
                    }
                }
                is ReportFragment -> {
                    super.onBackPressed()
                }
                is ChooseGroupFragment -> {
                    // The save bar is hidden before the pop so it does not remain on the previous
                    // screen.
                    fragment.requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
                    super.onBackPressed()
                }
                is ChooseCameraFragment -> {
                    fragment.requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
                    when {
                        fragment.isFiltersOfEvents() -> {
                            setChooseCameraFragment(null)
                            super.onBackPressed()
                        }
                        else -> {
                            // The group is sent to the presenter only when the fragment reports a
                            // change, with the chosen camera ids copied into a new ArrayList.
                            if (fragment.getNeedUpdate()) {
                                presenter.putGroup(
                                    fragment.getIdGroup(),
                                    fragment.getNameGroup(),
                                    ArrayList(ChooseCameraFragment.getListIdCamerasForGroup().map { it.getId() }),
                                    this
                                )
                            }
                            // On the widget screen the chosen-camera fragment reference is kept.
                            // In every other case it is cleared.
                            if (!isWidgetScreen()) setChooseCameraFragment(null)
                            super.onBackPressed()
                        }
                    }
                }
                is WidgetSettingsFragment -> {
                    when {
                        fragment.isPopupIntercomPickerShow() -> fragment.setStateBehaviorIntercomPicker(
                            BottomSheetBehavior.STATE_HIDDEN
                        )
                        fragment.isPopupDeleteShow() -> fragment.setStateBottomSheetDelete(
                            BottomSheetBehavior.STATE_HIDDEN
                        )
                        else -> finish()
                    }
                }
                is FavoriteCamerasFragment -> {
                    // This screen closes the activity on back, with no popup checks.
                    finish()
                }
                else -> super.onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the header between title mode (back arrow and title) and search mode (search
     * frame).
     */
    fun showTitleScreen(needShowTitle: Boolean) {
        try {
            findViewById<ImageView>(R.id.iv_back)?.isGone(!needShowTitle)
            findViewById<LocalizedTextView>(R.id.tv_title)?.isGone(!needShowTitle)
            findViewById<FrameLayout>(R.id.frame_search)?.isGone(needShowTitle)
            findViewById<LinearLayout>(R.id.lnr_search)?.setBackgroundResource(if (needShowTitle) R.drawable.bg_input_transparent else R.drawable.bg_input)
            // Each listener checks the needShowTitle value captured at this call, not the current
            // header state.
            findViewById<ImageView>(R.id.iv_back)?.setSafeOnClickListener {
                if (needShowTitle) onBackPressed()
            }
            findViewById<ImageView>(R.id.iv_search)?.setSafeOnClickListener {
                // The search icon switches to search mode only when the header was in title mode.
                if (needShowTitle) showTitleScreen(false)
            }
            // These lookups are not null-safe. A missing view throws, the exception is caught
            // below, and the weights are left as they were.
            val paramsTitle = findViewById<LocalizedTextView>(R.id.tv_title).layoutParams as LinearLayout.LayoutParams
            val paramsSearch = findViewById<LinearLayout>(R.id.lnr_search).layoutParams as LinearLayout.LayoutParams
            // The weights are swapped so that exactly one of title and search fills the free
            // width, with 1 for the shown part and 0 for the other.
            if (needShowTitle) {
                paramsTitle.weight = 1f
                findViewById<LocalizedTextView>(R.id.tv_title)?.layoutParams = paramsTitle
                paramsSearch.weight = 0f
                findViewById<LinearLayout>(R.id.lnr_search)?.layoutParams = paramsSearch
            } else {
                paramsTitle.weight = 0f
                findViewById<LocalizedTextView>(R.id.tv_title)?.layoutParams = paramsTitle
                paramsSearch.weight = 1f
                findViewById<LinearLayout>(R.id.lnr_search)?.layoutParams = paramsSearch
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
