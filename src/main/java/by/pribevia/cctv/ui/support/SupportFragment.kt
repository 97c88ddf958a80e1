/*
 * Shows a support screen that lists contact actions and holds a feedback bottom sheet for starting
 * an email about cameras or about the app. onViewCreated wires up the toolbar, the list adapter,
 * the sheet callback, the email rows and the backdrop, then picks a logo based on isCentralApp.
 * The sheet is opened and closed through setStateBehavior. The callback added in
 * handleBottomViewCameraActions reacts only to the hidden state, restoring the bottom navigation,
 * the status bar and the backdrop. isPopupShow becomes true when the sheet is expanded and false
 * when the hidden callback fires.
 */
package by.pribevia.cctv.ui.support

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.network.isCentralApp
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.openAppsGooglePlay
import by.pribevia.cctv.ui.utils.showEmail
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.utils.showAnimatedView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SupportFragment : BaseFragment() {

    /**
     * Stays null until handleBottomViewCameraActions runs, so the safe calls in setStateBehavior
     * do nothing before then.
     */
    private var bottomView: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Public, so code outside this fragment can read whether the feedback sheet counts as open.
     */
    var isPopupShow: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backIcon = requireView().findViewById<ImageView>(R.id.iv_back_toolbar)
        // fragmentManager is nullable, so a tap while the fragment is detached does nothing.
        backIcon.setSafeOnClickListener { fragmentManager?.popBackStack() }

        val titleToolbar = requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
        titleToolbar.text = getStringForLayoutByKey("info_support")

        val supportAdapter = SupportAdapter()
        // Item positions: 0 - call, 1 - feedback sheet, 2 - Google Play
        supportAdapter.onClick = {
            when (it) {
                0 -> {
                    showCall()
                }
                1 -> {
                    setStateBehavior(BottomSheetBehavior.STATE_EXPANDED)
                }
                2 -> {
                    mainActivity.openAppsGooglePlay()
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_support)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_support)?.layoutManager = LinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_support)?.adapter = supportAdapter

        // Must run before the email rows and backdrop listeners below, since they drive bottomView
        // through setStateBehavior.
        handleBottomViewCameraActions()

        val cameraTheme = requireView().findViewById<FrameLayout>(R.id.lnr_theme_camera)
        cameraTheme.setSafeOnClickListener {
            showEmail(getString(R.string.email_camera), getStringForLayoutByKey("theme_camera"), mainActivity)
            // The email intent starts first; hiding the sheet then makes the callback bring back
            // the navigation bar and status bar.
            setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
        }
        val appTheme = requireView().findViewById<FrameLayout>(R.id.lnr_theme_app)
        appTheme.setSafeOnClickListener {
            showEmail(getString(R.string.email_app), getStringForLayoutByKey("theme_app"), mainActivity)
            setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
        }

        val viewBg = requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)
        // Tapping the dimmed backdrop behind the sheet closes it, just like picking a theme.
        viewBg.setSafeOnClickListener {
            setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
        }


        if (isCentralApp()) {
            // The cast needs the image's parent to be a LinearLayout; if the view is missing,
            // casting null to a non-null type throws.
            val layoutParams = requireView().findViewById<ImageView>(R.id.iv_support)?.layoutParams as LinearLayout.LayoutParams
            // toPx turns the 104 value into pixels before it is written back as the layout height.
            layoutParams.height = 104.toPx()
            requireView().findViewById<ImageView>(R.id.iv_support)?.layoutParams = layoutParams

            requireView().findViewById<ImageView>(R.id.iv_support)?.setImageDrawable(
                mainActivity.resources.getDrawable(R.drawable.ic_logo, null)
            )
            // The support name text is shown only in this branch.
            requireView().findViewById<TextView>(R.id.support_name)?.isGone(false)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_support)?.setImageDrawable(
                mainActivity.resources.getDrawable(
                    if (localData.chosenLanguage == "ru") R.drawable.ic_logo_btk_text_ru else R.drawable.ic_logo_btk_text_ru,
                    null
                )
            )
        }
    }

    private fun showCall() {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "123"))
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    private fun handleBottomViewCameraActions() {

        bottomView = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.view_bottom_callback))
        bottomView?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) {}
            override fun onStateChanged(p0: View, p1: Int) {
                // Other sheet states such as dragging or collapsed are ignored here.
                if (p1 == BottomSheetBehavior.STATE_HIDDEN) {
                    try {
                        isPopupShow = false
                        // The sheet is made INVISIBLE rather than gone, so it stays laid out for
                        // later setState calls.
                        requireView().findViewById<LinearLayout>(R.id.view_bottom_callback)?.visibility = View.INVISIBLE
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                        // The callback may arrive while the activity is finishing or gone, so the
                        // navigation is restored only when it is still alive; the try block
                        // catches requireView throwing after the view is destroyed.
                        if (this@SupportFragment.activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                            if (this@SupportFragment.activity is MainActivity) {
                                mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                                    ?.showAnimatedView(true, mainActivity)
                                mainActivity.changeStatusBarByKey("KEY_HIDDEN")
                            }
                        }
                    } catch (e: Exception) {
                        e.message
                    }
                }
            }
        })

        // Start with the sheet hidden once it has been laid out
        requireView().findViewById<LinearLayout>(R.id.view_bottom_callback).post {
            // Posting delays the hide until the view has been through a layout pass.
            bottomView?.setState(BottomSheetBehavior.STATE_HIDDEN)
        }
    }

    fun setStateBehavior(state: Int) {
        // The event is logged on every call, including calls that hide the sheet.
        FirebaseAnalyticsManager.logEvent(null, "SHOW_FEEDBACK")
        // Any state other than expanded or hidden falls through with no effect.
        when (state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                isPopupShow = true
                requireView().findViewById<LinearLayout>(R.id.view_bottom_callback).isGone(false)
                requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet).isGone(false)

                if (this@SupportFragment.activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    if (this@SupportFragment.activity is MainActivity) {
                        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                            ?.isGone(true)
                        mainActivity.changeStatusBarByKey("KEY_EXPANDED")
                    }
                }
                bottomView?.run {
                    // The 100 ms delay gives the sheet and backdrop, just made visible, time to
                    // lay out before the sheet expands.
                    Handler(Looper.getMainLooper()).postDelayed({
                        this.setState(state)
                    }, 100)
                }
            }
            BottomSheetBehavior.STATE_HIDDEN -> {
                bottomView?.run {
                    // Only the sheet state changes here; the hidden callback then resets
                    // isPopupShow and restores the navigation and status bar.
                    this.setState(state)
                }
            }
        }
    }

}
