/*
 * Hosts the sign-in flow: createFragment maps the companion's screen keys to fragments, and
 * onCreate picks the first root screen, which in the central build depends on whether a profile is
 * stored. The activity also keeps state that its fragments reach through it: the qrLine subject
 * with scanned QR text, the AuthFragment reference used to forward activity results and logout
 * checks, and widget extras read from the launching intent. It watches connectivity between
 * onResume and onPause. showHideErrorScreenOnAuth swaps the fragment container for an error panel
 * and back.
 */
package by.pribevia.cctv.ui.auth

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import by.pribevia.cctv.R
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.network.isCentralApp
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.auth.central.ProfilesFragment
import by.pribevia.cctv.ui.auth.central.QRCameraFragment
import by.pribevia.cctv.ui.auth.central.WelcomeFragment
import by.pribevia.cctv.ui.auth.profile.ProfileNewFragment
import by.pribevia.cctv.ui.receiver.NetworkStateReceiverForActivity
import by.pribevia.cctv.ui.session.SessionFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.REQUEST_CODE_CLOSE_BROWSER
import by.pribevia.cctv.ui.utils.REQUEST_CODE_WIDGET_CREATED
import by.pribevia.cctv.ui.utils.changeNavigationBarByKey
import by.pribevia.cctv.ui.utils.file_manager.Permissions
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.openAppGooglePlay
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class AuthActivity : BaseActivity() {

    override val containerID = R.id.container

    /**
     * Builds the fragment for a screen key; data is cast per key, so SCREEN_CENTRAL_PROFILE_EDIT
     * needs a ProfileUser and a non-null SCREEN_CENTRAL_PROFILE_NEW value must be a String, or the
     * cast throws ClassCastException.
     */
    override fun createFragment(screenKey: String, data: Any?): Fragment {
        when (screenKey) {
            // Keeps the created instance so onActivityResult and checkFailedLogout can reach it.
            SCREEN_AUTH -> return AuthFragment().apply { authFragment = this }
            SCREEN_WEB_VIEW -> return WebViewFragment.newInstance(data)
            SCREEN_SESSION -> return SessionFragment.newInstance(data)
            SCREEN_CENTRAL_WELCOME -> return WelcomeFragment()
            SCREEN_CENTRAL_PROFILE_LIST -> return ProfilesFragment()
            SCREEN_CENTRAL_PROFILE_NEW -> return ProfileNewFragment().apply {
                if (data != null) textQRResult = data as String
            }
            SCREEN_CENTRAL_PROFILE_EDIT -> return ProfileNewFragment().apply {
                profileUser = data as ProfileUser
                isRedacting = true
            }
            SCREEN_QR_CAMERA -> return QRCameraFragment()
        }

        // Unknown keys fall through to an empty Fragment rather than failing.
        return Fragment()
    }

    /**
     * Latest scanned QR text; as a BehaviorSubject it lets passDataToScreen read the current value
     * synchronously, and onBackPressed resets it to an empty string.
     */
    val qrLine: BehaviorSubject<String> = BehaviorSubject.create()
    val TAG = "AuthActivity"
    var authFragment: AuthFragment? = null
    var compositeDisposable: CompositeDisposable = CompositeDisposable()
    var networkStateReceiver: NetworkStateReceiverForActivity? = null

    /**
     * Stays 0 when the intent has no extras; with extras but no widget id it becomes
     * INVALID_APPWIDGET_ID. It is sent back in the widget-created result.
     */
    var appWidgetId: Int = 0
    var camera: VideocontrolCamera? = null
    var intercom: VideocontrolIntercom? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        changeNavigationBarByKey(this, "WHITE")
        camera = intent.getParcelableExtra("WIDGET_EXTRA_CAMERA")
        intercom = intent.getParcelableExtra("WIDGET_EXTRA_INTERCOM")
        intent.extras?.let {
            appWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // Only on first creation; after recreation the fragment manager restores the existing
        // screens, and a new root would replace them.
        if (savedInstanceState == null) {
            handleFlavorBuilds()
        }
    }

    override fun onResume() {
        super.onResume()
        // A new receiver on each resume, unregistered in onPause, so it listens only while the
        // activity is in the foreground.
        networkStateReceiver = NetworkStateReceiverForActivity(this)
        registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        // Exceptions are printed and swallowed so a failed unregistration does not stop the pause.
        try {
            networkStateReceiver?.let { unregisterReceiver(it) }
            networkStateReceiver = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var hasPermissionAdded = false

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // camera permission's result
        if (requestCode == Permissions.REQUEST_CAMERA) {
            // Any denied entry shows a toast and returns without notifying the fragment; an empty
            // array skips the loop and leaves the flag as it was. Example: [GRANTED, DENIED] sets
            // the flag on the first pass, then returns on the second.
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    showToast(getStringForLayoutByKey("err_permission_camera"), this)
                    return
                }
                hasPermissionAdded = true
            }
            if (hasPermissionAdded) {
                // Notifies only if the QR camera screen is the current fragment in the container.
                val frag = supportFragmentManager.findFragmentById(containerID) as? QRCameraFragment
                frag?.onPermissionGranted()
            }
        }
    }

    private fun handleFlavorBuilds() {
        if (isCentralApp()) {
            // With no stored profile the central build starts at the welcome screen; otherwise, as
            // in the other builds, it starts at the auth screen.
            if (profileStorage.getProfileData().isNullOrEmpty()) {
                router.newRootScreen(SCREEN_CENTRAL_WELCOME)
            } else {
                router.newRootScreen(SCREEN_AUTH)
            }
        } else {
            router.newRootScreen(SCREEN_AUTH)
        }
    }

    fun passDataToScreen() {
        val qrLine = qrLine.value
        val fragment = supportFragmentManager.findFragmentById(containerID)

        // While a profile is being created or edited nothing happens here.
        if (fragment is ProfileNewFragment) {
            // если на экране создаем/редактируем профиль
        } else {
            if (!qrLine.isNullOrEmpty()) {
                // Posted to the main looper, so navigation runs on the main thread after the
                // current call returns; no data is passed, so the new screen gets no textQRResult
                // from here.
                android.os.Handler(Looper.getMainLooper()).post {
                    router.navigateTo(SCREEN_CENTRAL_PROFILE_NEW)
                }
            }
        }
    }

    override fun onBackPressed() {
        val frag = supportFragmentManager.findFragmentById(containerID)
        // On the session screen an open bottom sheet is closed instead of going back, and a press
        // during its animation is ignored.
        if (frag is SessionFragment) {
            if (frag.isPopupShow) {
                if (!frag.isAnimationShow) {
                    frag.showHideBottomSheet(false)
                }
            } else {
                super.onBackPressed()
            }
        } else {
            // The string template turns a missing value into "null", which is non-empty, so the
            // subject is also reset when nothing was ever emitted.
            if (isCentralApp() && "${this.qrLine.value}".isNotEmpty()) {
                this.qrLine.onNext("")
            }

            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // The auth fragment sees every result first; its exceptions are caught so the widget
            // handling below still runs.
            authFragment?.handleActivityResult(requestCode, resultCode, data)
        } catch (e: Exception){
            e.message
        }
        when (requestCode) {
            REQUEST_CODE_CLOSE_BROWSER -> {
            }
            // Answers the widget configuration request with the widget id and RESULT_OK, or with
            // RESULT_CANCELED, and closes the activity in both cases.
            REQUEST_CODE_WIDGET_CREATED -> {
                if (resultCode == RESULT_OK) {
                    val newIntent =  Intent().apply {
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    }
                    setResult(RESULT_OK, newIntent)
                } else {
                    setResult(RESULT_CANCELED)
                }
                finish()
            }
        }
    }

    fun checkFailedLogout() {
        authFragment?.checkFailedLogout()
    }

    override fun onStop() {
        super.onStop()
        networkStateReceiver?.let { unregisterReceiver(it) }
        hideKeyboard(this)
        // Hides the keyboard both for the activity and for the container view.
        hideKeyboard(findViewById<FrameLayout>(R.id.container), this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the held subscriptions but leaves the container usable for new ones.
        compositeDisposable.clear()
    }

    /**
     * Each known error type hides the fragment container and shows the error panel with its own
     * image and texts; only the force-update type shows the action button, which opens the store
     * listing.
     */
    fun showHideErrorScreenOnAuth(
        errorType: String,
    ) {
        when (errorType) {
            "ERROR_TYPE_TECHNICAL" -> {
                findViewById<FrameLayout>(R.id.container)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)
                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_technical_work_in_progress)
                findViewById<LocalizedTextView>(R.id.tvTitleError).text =
                    getStringForLayoutByKey("technical_error_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text =
                    getStringForLayoutByKey("error_try_later")
            }
            "ERROR_TYPE_FORCE_UPDATE" -> {
                findViewById<FrameLayout>(R.id.container)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(false)
                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_error_force_update)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.setSafeOnClickListener {
                    openAppGooglePlay(this@AuthActivity)
                }
                findViewById<LocalizedTextView>(R.id.tvTitleError).text =
                    getStringForLayoutByKey("update_app_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text =
                    getStringForLayoutByKey("update_app_subtitle")
            }
            "ERROR_TYPE_CONNECTION" -> {
                findViewById<FrameLayout>(R.id.container)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)
                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_internet_is_not_available)
                findViewById<LocalizedTextView>(R.id.tvTitleError).text =
                    getStringForLayoutByKey("no_connection_error_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text =
                    getStringForLayoutByKey("error_try_later")
            }
            else -> {
                // Any other type restores the normal layout, unless the panel shows the update
                // title, so a force-update screen cannot be dismissed this way.
                if (findViewById<LocalizedTextView>(R.id.tvTitleError).text != getStringForLayoutByKey("update_app_title")) {
                    findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(true)
                    findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)
                    findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(false)
                    findViewById<FrameLayout>(R.id.container)?.isGone(false)
                }
            }
        }

    }

    /**
     * Screen keys accepted by createFragment.
     */
    companion object {
        const val SCREEN_AUTH = "SCREEN_AUTH"
        const val SCREEN_WEB_VIEW = "SCREEN_WEB_VIEW"
        const val SCREEN_SESSION = "SCREEN_SESSION"
        const val SCREEN_CENTRAL_WELCOME = "SCREEN_CENTRAL_WELCOME"
        const val SCREEN_CENTRAL_PROFILE_LIST = "SCREEN_CENTRAL_PROFILE_LIST"
        const val SCREEN_CENTRAL_PROFILE_NEW = "SCREEN_CENTRAL_PROFILE_NEW"
        const val SCREEN_CENTRAL_PROFILE_EDIT = "SCREEN_CENTRAL_PROFILE_EDIT"
        const val SCREEN_QR_CAMERA = "SCREEN_QR_CAMERA"

    }
}
