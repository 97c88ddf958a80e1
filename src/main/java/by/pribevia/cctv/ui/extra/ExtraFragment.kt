/*
 * Shows a menu list whose positions 0 to 4 open screenshots, active session, settings, support or
 * logout, plus an account bottom sheet opened from the user icon. onViewCreated injects the
 * presenter and attaches this view first. It then creates the sheet behavior before anything can
 * expand it, and builds the action list after that. Expanding and hiding the sheet switches the
 * bottom navigation, a dimmed background and the status bar style together, and isPopupShow
 * follows the sheet. Logout goes through the presenter, which calls logoutResult to restart the
 * app at the splash activity.
 */
package by.pribevia.cctv.ui.extra

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.ui.extra.adapters.ExtraAdapter
import by.pribevia.cctv.ui.extra.adapters.ExtraAdapterActions
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.navigation.Orderable
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showAnimatedView
import by.pribevia.cctv.ui.utils.showToast

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN

import javax.inject.Inject

class ExtraFragment : BaseFragment(), ExtraContract.View, Orderable {

    /**
     * Set true when the sheet is expanded, and false when it reaches STATE_HIDDEN or the
     * change-password action runs.
     */
    var isPopupShow = false
    /**
     * Fixed value 2 reported through Orderable.
     */
    override val order: Int get() = 2

    /**
     * Filled by App.appComponent?.inject in onViewCreated, not at construction. onDestroy
     * therefore checks isInitialized, because the fragment can be destroyed without that step
     * having run.
     */
    @Inject
    lateinit var presenter: ExtraContract.Presenter

    private var adapterExtra: ExtraAdapter? = null
    private var adapterExtraActions: ExtraAdapterActions? = null
    private var bottomViewExtra: BottomSheetBehavior<LinearLayout>? = null
    private var hasIntercomPermission = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_extra, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_OTHER")
        // Injection has to come before attachView, because presenter is lateinit and reading it
        // earlier would throw.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        // Only non-Russian languages can get the folder-name title, and only when
        // isExternalBrand() is true. For "ru" the title is always app_name.
        if (localData.chosenLanguage != "ru") {
            requireView().findViewById<LocalizedTextView>(R.id.extra_app_title)?.text =
                getString(if (isExternalBrand()) R.string.app_folder_name else R.string.app_name)
        } else {
            requireView().findViewById<LocalizedTextView>(R.id.extra_app_title)?.text =
                getString(R.string.app_name)
        }

        adapterExtra = ExtraAdapter().apply {
            // The adapter reports the tapped row index. Index 4 logs the tap and starts logout;
            // any index outside 0 to 4 is ignored.
            onClick = { onButtonClick ->
                when (onButtonClick) {
                    0 -> showScreenScreenshots()
                    1 -> showScreenActiveSettings()
                    2 -> showScreenSettings()
                    3 -> showScreenInfoSupport()
                    4 -> logout()
                }
            }
        }

        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself.
        requireView().findViewById<RecyclerView>(R.id.rv_extra)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_extra)?.layoutManager =
            LinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_extra)?.adapter = adapterExtra

        // The behavior must exist before the user icon or the action list can call
        // setStateExtraBehavior. Otherwise expanding returns early and hiding does nothing.
        handleBottomViewExtraActions()
        initBottomViewExtraActions()

        requireView().findViewById<ImageView>(R.id.user_login).setSafeOnClickListener {
            setStateExtraBehavior(STATE_EXPANDED)
        }

        // Tapping the dimmed background behind the sheet closes it. The cleanup runs in the
        // behavior callback.
        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)
            .setSafeOnClickListener {
                setStateExtraBehavior(STATE_HIDDEN)
            }
    }

    /**
     * Does nothing, so the progress toggles the presenter sends during logout have no visible
     * effect on this screen.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
    }

    override fun showScreenScreenshots() {
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_MY_SCREENSHOTS")
        mainActivity.openScreenshotFragment()
    }

    private fun showScreenActiveSettings() {
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_ACTIVE_SESSION")
        mainActivity.openSessionFragment()
    }

    override fun showScreenSettings() {
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_OTHER_SETTINGS")
        mainActivity.openSettingsFragment()
    }

    private fun showScreenInfoSupport() {
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_OTHER_CUSTOMER_SERVICE")
        mainActivity.openSupportFragment()
    }

    /**
     * The result arrives asynchronously through logoutResult, and only if the presenter still has
     * this view attached.
     */
    private fun logout() {
        FirebaseAnalyticsManager.logEvent(null, "TAP_SCREEN_OTHER_EXIT")
        presenter.logout(mainActivity)
    }

    /**
     * The presenter calls this before it clears the SDK token and user storage. Widgets are
     * refreshed, then the splash screen starts in a new, cleared task. If the fragment has no
     * context, the splash start is skipped but mainActivity.finish() still runs.
     */
    override fun logoutResult() {
        ViewUtils.updateWidgets(mainActivity)
        context?.also {
            it.startActivity(
                Intent(it, SplashScreenActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
        mainActivity.finish()
    }

    private fun initBottomViewExtraActions() {

        adapterExtraActions = ExtraAdapterActions(mainActivity).apply {
            // The adapter reports the tapped label text, which is matched against localized
            // strings looked up by key. A string matching neither key does nothing.
            onClick = setOnClick@{
                when (it) {
                    getStringForLayoutByKey("list_extra_actions_change") -> {
                        // The flag is cleared before the activity check, so it drops even when the
                        // activity is gone.
                        isPopupShow = false
                        if (activity == null || requireActivity().isDestroyed || requireActivity().isFinishing) return@setOnClick
                        if (activity is MainActivity) {
                            // This path hides the sheet container and background directly instead
                            // of through the behavior, so onStateChanged does not run here and the
                            // bottom navigation is not restored before the password screen opens.
                            requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_extra)?.visibility =
                                View.INVISIBLE
                            requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)
                                ?.isGone(true)
                            changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                            mainActivity.openPasswordFragment()
                        }
                    }
                    getStringForLayoutByKey("list_extra_actions_exit") -> {
                        // Logout is requested first, and then the sheet is asked to hide.
                        presenter.logout(mainActivity)
                        setStateExtraBehavior(STATE_HIDDEN)
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_extra_actions)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_extra_actions)?.layoutManager =
            LinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_extra_actions)?.adapter =
            adapterExtraActions
    }

    private fun handleBottomViewExtraActions() {
        // BottomSheetBehavior.from throws if this layout has no bottom sheet behavior, so the
        // layout must supply one.
        bottomViewExtra =
            BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_extra))

        bottomViewExtra?.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            // Only STATE_HIDDEN is acted on. It reverses what expanding did: the flag is cleared,
            // the sheet is made invisible, the bottom navigation returns with animation, the
            // background is removed and the status bar is reset.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == STATE_HIDDEN) {
                    isPopupShow = false
                    if (activity == null || requireActivity().isDestroyed || requireActivity().isFinishing) return
                    if (activity is MainActivity) {
                        requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_extra)?.visibility =
                            View.INVISIBLE

                        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                            ?.showAnimatedView(true, mainActivity)
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)
                            ?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Posting defers the initial hidden state until the sheet view has been laid out, so the
        // screen starts with the sheet closed.
        requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_extra)?.post {
            bottomViewExtra?.state = STATE_HIDDEN
        }
    }

    /**
     * Both states log SHOW_PROFILE. Any other value is logged and otherwise ignored.
     */
    fun setStateExtraBehavior(param: Int /* STATE_EXPANDED or STATE_HIDDEN */) {
        FirebaseAnalyticsManager.logEvent(null, "SHOW_PROFILE")
        when (param) {
            STATE_EXPANDED -> {
                // The action list is rebuilt for the current user's password-change permission.
                // Missing user data counts as false.
                adapterExtraActions?.updateAdapter(userStorage.userData?.can_update_password ?: false)
                // The flag is set before the activity check, so it becomes true even if the method
                // returns early.
                isPopupShow = true
                if (activity == null || requireActivity().isDestroyed || requireActivity().isFinishing) return
                if (activity is MainActivity) {
                    mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                        ?.isGone(true)
                    requireView().findViewById<LocalizedTextView>(R.id.extra_login)?.text =
                        userStorage.userData?.login
                    // The container has to become visible again, because every hide path leaves it
                    // INVISIBLE and an invisible sheet cannot be seen expanding.
                    requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_extra)
                        ?.isGone(false)
                    requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)
                        ?.isGone(false)
                    changeStatusBarByKey(mainActivity, "KEY_EXPANDED")

                    // bottomViewExtra is null only before handleBottomViewExtraActions has run. In
                    // that case the views are shown, but the sheet is not expanded.
                    if (bottomViewExtra == null) return

                    // The sheet expands 100 ms later on the main thread, after the container has
                    // been made visible. The lambda reads bottomViewExtra at that later moment.
                    Handler(Looper.getMainLooper()).postDelayed({
                        bottomViewExtra?.state = param
                    }, 100)
                }
            }
            STATE_HIDDEN -> {
                // Hiding only moves the behavior. The visual cleanup happens in onStateChanged
                // once STATE_HIDDEN is reached.
                bottomViewExtra?.also {
                    it.state = param
                }
            }
        }
    }

    fun updateUserPermissions(hasIntercomPermission: Boolean) {
        // Only stores the value. The comparison just skips writing a value that is already the
        // same.
        if (this.hasIntercomPermission != hasIntercomPermission) {
            this.hasIntercomPermission = hasIntercomPermission
        }
    }

    override fun showToast(text: String) {
        // The toast is skipped when the fragment is detached or its activity is finishing or
        // destroyed, because requireActivity would throw or the toast would target a dead window.
        if (activity == null || requireActivity().isDestroyed || requireActivity().isFinishing) return
        if (activity is MainActivity) {
            showToast(text, mainActivity)
        }
    }

    override fun onDestroy() {
        if (this::presenter.isInitialized) {
            // Detaching nulls the presenter's view. destroy then clears its subscriptions, so a
            // logout still in flight never calls back into this fragment.
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
