/*
 * Runs the login screen: it reads login, password and an optional captcha, checks them as they are
 * typed, and passes them to the injected presenter, whose callbacks (showResult,
 * showSessionScreen, handleBlockedUser, showCaptcha, responseStaticsBasic) update the view. It
 * also reads and saves credentials through the Google Play services Credentials API; resolveResult
 * starts dialogs on the activity with RC_READ or RC_SAVE, and the public handleActivityResult
 * finishes them. When the soft keyboard opens or closes, handleFlavorBuilds collapses or expands
 * the layout, with different views for central and other builds. A Timer counts down the captcha
 * lifetime and reloads the captcha when it runs out. The presenter is injected and attached at the
 * start of onViewCreated, and every presenter call comes after that; onDestroy detaches it.
 */
package by.pribevia.cctv.ui.auth

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.WebViewModelData
import by.pribevia.cctv.localData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.ui.utils.MAX_PASSWORD_CHARS
import by.pribevia.cctv.ui.utils.MIN_PASSWORD_OLD_CHARS
import by.pribevia.cctv.ui.utils.REQUEST_CODE_WIDGET_CREATED
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.network.isCentralApp
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.UIFormatStringDateMMSS
import by.pribevia.cctv.ui.utils.changeMarginsAnim
import by.pribevia.cctv.ui.utils.changePaddingsAnim
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.convertBase64toBitmap
import by.pribevia.cctv.ui.utils.decodeLineAfterScan
import by.pribevia.cctv.ui.utils.getScreenSizeInches
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isNetworkAvailable
import by.pribevia.cctv.ui.utils.isVisible
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showKeyboard
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.widgets.getCreatingWidgetType
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.sysanex.aipixmobilesdk.getErrorMessageType
import com.sysanex.aipixmobilesdk.models.Captcha
import com.sysanex.aipixmobilesdk.models.LoginResponse
import com.sysanex.aipixmobilesdk.models.LoginResponseWrapper
import com.sysanex.aipixmobilesdk.models.StaticBasic

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * A simple [Fragment] subclass.
 *
 */
class AuthFragment : BaseFragment(), AuthContract.View, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    val TAG = "AuthFragment"

    /**
     * Deep-link Uri taken from the activity's intent in onActivityCreated; it stays null when the
     * screen opens without data, and showSessionScreen checks its prefix to decide whether to
     * offer saving credentials.
     */
    var dataIntent : Uri? = null

    /**
     * Bundle key that onViewCreated reads to restore mIsResolving from savedInstanceState.
     */
    private val KEY_IS_RESOLVING = "is_resolving"
    /**
     * Request codes given to startResolutionForResult and matched in handleActivityResult: RC_SAVE
     * for the save dialog, RC_READ for the credential picker.
     */
    private val RC_SAVE = 1
    private val RC_READ = 2

    /**
     * Set by App.appComponent injection in onViewCreated; lateinit, so it throws if used before
     * that, which is why onDestroy checks isInitialized first.
     */
    @Inject
    lateinit var presenter: AuthContract.Presenter

    /**
     * Tracks which field last gained focus, so the keyboard-open relayout can give focus back to
     * that same field.
     */
    private var isLoginFocus = true

    /**
     * Top margins in pixels for the login and password labels, animated from max to min when the
     * keyboard opens on small screens and back when it closes.
     */
    private val marginDirectionTop = "top"
    private val marginLoginMin = 8.toPx()
    private val marginLoginMax = 24.toPx()
    private val marginPasswordMin = 8.toPx()
    private val marginPasswordMax = 16.toPx()

    /**
     * Top padding of cnt_auth animates between paddingScrollMax (48dp, the value onViewCreated
     * sets) and paddingScrollMin (0); handleFlavorBuilds treats paddingTop == 0 as the collapsed
     * state.
     */
    private val paddingDirectionTop = "top"
    private var paddingScrollMin = 0
    private val paddingScrollMax = 48.toPx()

    /**
     * Created only in initCredentialClient, which runs when there is no deep link; while it is
     * null, saveCredentialClicked opens the next screen straight away.
     */
    private var mCredentialsClient: CredentialsClient? = null

    private var isBtnNextActive = false

    /**
     * Time of the most recent password-length overflow; the delayed check in the length filter
     * hides the error only once 2 s have passed since this moment.
     */
    private var lastTimeToastShow: Calendar? = null

    /**
     * True while a resolution dialog is pending; it blocks a second startResolutionForResult until
     * handleActivityResult clears it.
     */
    private var mIsResolving = false

    /**
     * Credential filled in from the picker; a long press on img_delete deletes it from the store.
     */
    private var mCurrentCredential: Credential? = null

    /**
     * Key of the captcha now shown, sent with login; empty until showCaptcha runs.
     */
    private var captchaKey = ""

    /**
     * Next-screen navigation kept for the RC_SAVE result; showResult and showSessionScreen assign
     * it before saving, and handleActivityResult checks isInitialized before calling it.
     */
    lateinit var actionOpenScreen: (() -> Unit)

    private var timer: Timer? = null

    /**
     * Seconds left before the captcha expires; the timer task decrements it once per second.
     */
    private var timeLeft = 0

    /**
     * Handle of the keyboard-visibility listener, unregistered before re-registering and in
     * onDestroyView.
     */
    private var keyboardUnregistrar: Unregistrar? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auth, container, false)
    }

    /**
     * Order matters: injection and attachView come before every presenter call below
     * (checkFailedLogout, getStaticBasic, the click handlers).
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        App.appComponent?.inject(this)

        presenter.attachView(this)

        FirebaseAnalyticsManager.logEvent(type = "SHOW_LOG_IN_SCREEN")

        requireView().findViewById<ImageView>(R.id.iv_main)?.let { mainImage ->

            mainImage.setImageDrawable(
                    ContextCompat.getDrawable(
                            authActivity,
                            if (localData.chosenLanguage == "ru") {
                                R.drawable.ic_logo_btk_text_ru
                            } else {
                                R.drawable.ic_logo_btk_text_ru
                            }
                    )
            )
        }

        // With isOnCreateHandle only the build-specific views are shown or hidden; no padding,
        // margin or guideline animation runs.
        handleFlavorBuilds(isOnCreateHandle = true)

        checkFailedLogout()

        // Restoring the flag stops a recreated fragment from starting a second resolution while
        // the first dialog is still open.
        savedInstanceState?.run {
            mIsResolving = getBoolean(KEY_IS_RESOLVING)
        }

        requireView().findViewById<LocalizedTextView>(R.id.bt_login)?.run {
            setSafeOnClickListener { login() }
        }
        requireView().findViewById<LinearLayout>(R.id.login_by_external_auth)?.run {
            setSafeOnClickListener { presenter.authUrlExternal(authActivity) }
        }



        // The size string has commas turned into dots so toFloat parses locale decimals, e.g.
        // "5,2" gives 5.2f; if parsing or registering throws, no keyboard listener is installed.
        try {
            authActivity.getScreenSizeInches().replace(",", ".").toFloat().run {
                // Three bands follow: below 5.5 the logo hides and the input margins animate; from
                // 5.5 up to 6.0 only the logo and padding change; at 6.0 and above an opening
                // keyboard only scrolls to the bottom. For example, 5.8 hides the logo but keeps
                // the margins.
                val isSmallScreen = this < 5.5f

                // Drops any earlier listener so that re-running onViewCreated does not stack
                // keyboard callbacks.
                keyboardUnregistrar?.unregister()
                keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(authActivity) { isOpen ->

                    if (this < 6.0f) {
                        if (isOpen) {

                            // Posting to the scroll view runs the relayout after the current
                            // layout pass; the 100 ms delay then puts focus back on the field the
                            // user was typing in.
                            requireView().findViewById<ScrollView>(R.id.scr_auth)?.post {
                                handleFlavorBuilds(needHideLogo = true, needAnimInputs = isSmallScreen)
                                Handler(Looper.getMainLooper()).postDelayed({
                                    if (isLoginFocus) {
                                        requireView().findViewById<EditText>(R.id.edt_login)?.requestFocus()
                                    } else {
                                        requireView().findViewById<EditText>(R.id.edt_pass)?.requestFocus()
                                    }
                                }, 100)
                            }
                        } else {
                            // On keyboard close the layout expands again; handleFlavorBuilds does
                            // this only if the padding was already collapsed to 0.
                            requireView().findViewById<ScrollView>(R.id.scr_auth)?.post {
                                handleFlavorBuilds(needAnimInputs = isSmallScreen)
                            }
                        }
                    } else {
                        if (isOpen) {
                            requireView().findViewById<ScrollView>(R.id.scr_auth)?.post {
                                requireView().findViewById<ScrollView>(R.id.scr_auth)?.run {
                                    // Scrolls to the view's bottom coordinate so the lower fields
                                    // and buttons stay visible above the keyboard.
                                    val pos = bottom
                                    requireView().findViewById<ScrollView>(R.id.scr_auth)?.smoothScrollTo(0, pos)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }



        // A tap clears the login text; the long press below also deletes the stored credential.
        requireView().findViewById<ImageView>(R.id.img_delete)?.run {
            setSafeOnClickListener {
                requireView().findViewById<EditText>(R.id.edt_login)?.setText("")
            }
        }

        requireView().findViewById<ImageView>(R.id.img_delete)?.run {
            setOnLongClickListener {
                deleteLoadedCredentialClicked()
                true
            }
        }

        initListeners()

        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the buttons' natural
        // height; it becomes the content's bottom padding (plus 8dp) so fields are not hidden
        // under the bottom buttons.
        var btnsHeight2 = requireView().findViewById<LinearLayout>(R.id.bottom_buttons)?.run {
            measure(0, 0)
            measuredHeight
        } ?: 0

        requireView().findViewById<ConstraintLayout>(R.id.cnt_auth)?.run {

            setPadding(0, 48.toPx(), 0, btnsHeight2 + 8.toPx())
        }

        // The reply arrives in responseStaticsBasic, which decides whether the captcha and
        // external-auth button appear.
        presenter.getStaticBasic(authActivity)
    }

    /**
     * Hides the keyboard from both the activity and the scroll view, reads all three fields and
     * sends them with captchaKey; the result comes back through the View callbacks.
     */
    private fun login() {
        FirebaseAnalyticsManager.logEvent(type = "TAP_LOG_IN_BUTTON")
        authActivity.hideKeyboard()
        requireView().findViewById<ScrollView>(R.id.scr_auth).hideKeyboard(authActivity)
        val login = requireView().findViewById<EditText>(R.id.edt_login)?.text.toString()
        val password = requireView().findViewById<EditText>(R.id.edt_pass)?.text.toString()
        val captcha = requireView().findViewById<EditText>(R.id.edt_captcha)?.text.toString()

        // The status bar changes only while the activity is alive and is an AuthActivity; the same
        // guard repeats in the callbacks below.
        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity
        ) {
            authActivity.changeStatusBarByKey("KEY_EXPANDED")
        }
        presenter.login(login, password, captcha, captchaKey, requireContext())
    }

    /**
     * A non-empty prefs.tokenForLogout is put back into userStorage so presenter.logout sends it;
     * successLogoutForPreviousToken then clears it. Without a network nothing happens, and the
     * check runs again the next time the view is created.
     */
    fun checkFailedLogout() {
        if (isNetworkAvailable(authActivity) && prefs.tokenForLogout.isNotEmpty()) {
            userStorage.setToken(prefs.tokenForLogout)
            presenter.logout(authActivity)
        }
    }

    /**
     * Clears the session and the stored token so checkFailedLogout does not replay it again.
     */
    override fun successLogoutForPreviousToken() {
        userStorage.logout()
        prefs.tokenForLogout = ""
    }

    /**
     * The captcha block appears only when is_captcha_available is true; null or false leaves it
     * hidden. The refresh button resets the captcha error state and fetches a new image.
     */
    override fun responseStaticsBasic(response: StaticBasic) {
        response.is_captcha_available?.let {
            if (it == true) {
                loadCaptcha()
                requireView().findViewById<LinearLayout>(R.id.lnrCaptcha).isVisible(true)
                requireView().findViewById<LocalizedTextView>(R.id.bt_update_captcha).setOnClickListener {
                    hideErrorCaptcha(false)
                    loadCaptcha()
                }
            }
        }
        if (prefs.isExternalAuthEnabled) {
            requireView().findViewById<LinearLayout>(R.id.login_by_external_auth)?.run {
                isGone(false)
            }
        }
    }

    /**
     * Clears the typed answer first so an old answer is not sent with the new captcha key.
     */
    fun loadCaptcha() {
        requireView().findViewById<EditText>(R.id.edt_captcha).setText("")
        presenter.loadCaptcha(authActivity)
    }

    /**
     * The image string is cut after its first comma, e.g. "data:image/png;base64,AAA" gives "AAA";
     * with no comma, indexOf is -1 and the whole string is decoded. The IME listener returns true
     * for every action and sends login only on DONE. Any failure is caught, leaving the previous
     * image and key in place.
     */
    override fun showCaptcha(captcha: Captcha) {
        try {
            val base64 = captcha.img.substring(captcha.img.indexOf(",") + 1)
            val image = convertBase64toBitmap(base64)
            requireView().findViewById<ImageView>(R.id.iv_captcha)?.setImageBitmap(image)
            captchaKey = captcha.key
            requireView().findViewById<EditText>(R.id.edt_captcha)
                    .setOnEditorActionListener { v, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            try {
                                login()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        true
                    }
            requireView().findViewById<EditText>(R.id.edt_captcha).setOnFocusChangeListener { view, hasFocus ->
                hideErrorCaptcha(hasFocus)
            }
            startTimer(captcha.ttl)
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Does nothing unless prefs.isCaptchaAvailable; otherwise it sets the captcha field background
     * to the focused or the empty style and hides the captcha error text.
     */
    private fun hideErrorCaptcha(hasFocus: Boolean) {
        if (prefs.isCaptchaAvailable) {
            requireView().findViewById<EditText>(R.id.edt_captcha)?.run {
                background = this@AuthFragment.resources.getDrawable(
                    if (hasFocus)
                        R.drawable.bg_pas_input
                    else
                        R.drawable.bg_pas_empty,
                    null
                )
            }
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error_captcha)?.run {
                isGone(true)
            }
        }
    }

    /**
     * A cancelled Timer cannot be reused, so a fresh one is made each time. The first tick comes
     * after 1 s, then one per second; with ttl 60 the display counts from 59 to 0 and the 61st
     * tick reloads the captcha.
     */
    private fun startTimer(time: Int) {
        if (timer != null) {
            timer?.cancel()
        }
        timer = Timer()
        timeLeft = time
        timer?.schedule(UpdateTimerTask(), 1000, 1000)
    }

    /**
     * Runs on the Timer's own thread, so every view change goes through runOnUiThread.
     */
    inner class UpdateTimerTask : TimerTask() {
        override fun run() {
            if (timeLeft <= 0) {
                // the captcha field is touched, so reload on the UI thread
                cancelTimer()
                // The view check skips the reload when the fragment's view has already been torn
                // down.
                activity?.runOnUiThread { if (view != null) loadCaptcha() }
            } else {
                timeLeft--
                var time = timeLeft * 1000L
                // timeLeft is in seconds and the formatter takes milliseconds, e.g. 59 becomes
                // 59000.
                updateTimerText(time)
            }
        }
    }

    /**
     * Cancels without clearing the field; startTimer later replaces the instance.
     */
    private fun cancelTimer() {
        if (timer != null) {
            timer?.cancel()
        }
    }

    /**
     * requireView throws once the view is gone, so the try/catch keeps a late tick from crashing
     * the UI thread.
     */
    private fun updateTimerText(milliseconds: Long) {
        authActivity.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.txt_timer)?.setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.txt_timer)?.text = UIFormatStringDateMMSS(milliseconds)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Connects the text watchers, the password input filters and the focus and click handlers that
     * keep the field backgrounds, error texts and login button in step with the input.
     */
    private fun initListeners() {
        // Each login edit recomputes the button state and hides the clear icon when the login is
        // empty; the elvis binds tighter than <=, so it reads (length ?: 0) <= 0.
        val loginWatcher = afterTextChangedWatcher { s ->
            setBtnNextActive(handleLoginState())
            requireView().findViewById<ImageView>(R.id.img_delete).run {
                isGone(requireView().findViewById<EditText>(R.id.edt_login)?.text?.length ?: 0 <= 0)
            }
        }

        // The eye icon appears only when the password is non-empty; when the field is emptied its
        // inputType is set to TYPE_CLASS_TEXT.
        val passwordWatcher = afterTextChangedWatcher { s ->
            val hasPassword = s.toString().isNotEmpty()
            val symbolsSize = requireView().findViewById<EditText>(R.id.edt_pass).text?.length ?: 0
            showEye(hasPassword, requireView().findViewById(R.id.edt_pass))
            requireView().findViewById<ImageView>(R.id.img_eye).run {
                isGone(symbolsSize <= 0)
            }
            setBtnNextActive(handleLoginState())

            if (!hasPassword) {
                try {
                    requireView().findViewById<EditText>(R.id.edt_pass)?.run {
                        inputType = InputType.TYPE_CLASS_TEXT
                    }
                } catch (e: Exception) {
                    e.message
                }
            }
        }

        requireView().findViewById<EditText>(R.id.edt_login)?.run {
            removeTextChangedListener(loginWatcher)
        }
        requireView().findViewById<EditText>(R.id.edt_login)?.run {
            addTextChangedListener(loginWatcher)
        }

        requireView().findViewById<EditText>(R.id.edt_pass)?.run {
            removeTextChangedListener(passwordWatcher)
        }
        requireView().findViewById<EditText>(R.id.edt_pass)?.run {
            addTextChangedListener(passwordWatcher)
        }

        // Android applies filters in array order, so the character filter runs before the length
        // check.
        requireView().findViewById<EditText>(R.id.edt_pass)?.run {
            // drops whitespace and Cyrillic characters from the typed password
            filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
                source.toString().filterNot {
                    it.isWhitespace() || Character.UnicodeBlock.of(it) == Character.UnicodeBlock.CYRILLIC
                }
            }, object : InputFilter.LengthFilter(MAX_PASSWORD_CHARS) {
                // Deleting passes an empty source, so backspacing at the limit shows no error. The
                // message and error style appear only when text would grow past
                // MAX_PASSWORD_CHARS; super.filter still does the truncation.
                override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                    if (dest.length == MAX_PASSWORD_CHARS && source != "") {
                        requireView().findViewById<EditText>(R.id.edt_pass)?.run {
                            background = this@AuthFragment.resources.getDrawable(
                                    R.drawable.bg_pas_error,
                                    null
                            )
                        }
                        val message = getStringForLayoutByKey("pas_error_length_long") + " 255 " + getStringForLayoutByKey("symbols")

                        requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {

                            text = message
                        }
                        requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {
                            isGone(false)
                        }

                        lastTimeToastShow = Calendar.getInstance()

                        Handler(Looper.getMainLooper()).postDelayed({
                            if (activity != null && !requireActivity().isDestroyed &&
                                    !requireActivity().isFinishing &&
                                    activity is AuthActivity && isVisible) {
                                // Only a check made 2 s after the latest overflow hides the error.
                                // Overflows at 0 s and 1.5 s give checks at 2 s (0.5 s elapsed,
                                // kept) and 3.5 s (2 s elapsed, hidden). The field must still have
                                // focus and the error must still show this message.
                                if (Calendar.getInstance().timeInMillis - lastTimeToastShow!!.timeInMillis >= 2000 && requireView().findViewById<EditText>(R.id.edt_pass).hasFocus()) {
                                    requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {
                                        if (text == message) {
                                            isGone(true)

                                            requireView().findViewById<EditText>(R.id.edt_pass)?.run {
                                                background = this@AuthFragment.resources.getDrawable(
                                                    if (requireView().findViewById<EditText>(R.id.edt_pass).hasFocus())
                                                        R.drawable.bg_pas_input
                                                    else
                                                        R.drawable.bg_pas_empty,
                                                    null
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }, 2000)
                    }
                    return super.filter(source, start, end, dest, dstart, dend)
                }
            })
        }

        // Focus changes record the active field for keyboard handling and highlight it; the click
        // handlers below cover taps on a field that already has focus, which raise no focus event.
        requireView().findViewById<EditText>(R.id.edt_login)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                isLoginFocus = true
                setEditTextBg(true)
            }
        }

        requireView().findViewById<EditText>(R.id.edt_pass)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                isLoginFocus = false
                setEditTextBg(false)
            }
        }

        requireView().findViewById<EditText>(R.id.edt_login)?.setOnClickListener {
            setEditTextBg(true)
        }

        requireView().findViewById<EditText>(R.id.edt_pass)?.setOnClickListener {
            setEditTextBg(false)
        }

        // Tapping the captcha field focuses it and gives it the focused background.
        requireView().findViewById<EditText>(R.id.edt_captcha)?.setOnClickListener {
            requireView().findViewById<EditText>(R.id.edt_captcha).requestFocus()
            hideErrorCaptcha(true)
        }
    }

    /**
     * Highlights the active field, gives the other the empty background, and hides both the
     * password and captcha errors, so any error style from handleBlockedUser is cleared on the
     * next interaction.
     */
    private fun setEditTextBg(isLogin: Boolean) {
        requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {
            isGone(true)
        }
        requireView().findViewById<EditText>(R.id.edt_login)?.run {
            background = this@AuthFragment.resources.getDrawable(
                if (isLogin)
                    R.drawable.bg_pas_input
                else
                    R.drawable.bg_pas_empty,
                null
            )
        }
        requireView().findViewById<EditText>(R.id.edt_pass)?.run {
            background = this@AuthFragment.resources.getDrawable(
                if (isLogin)
                    R.drawable.bg_pas_empty
                else
                    R.drawable.bg_pas_input,
                null
            )
        }
        hideErrorCaptcha(false)
    }

    /**
     * Adapter that forwards only afterTextChanged to the lambda; the other two callbacks are
     * empty.
     */
    fun afterTextChangedWatcher(onChanged: (Editable) -> Unit): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                onChanged(s)
            }
        }
    }

    /**
     * Central builds show the text title and profile-list button and also move guidelineTop (0.05
     * collapsed, 0.1 expanded); other builds show the image logo, hidden while needHideLogo is
     * set. Collapsing animates padding 48dp to 0 and label margins max to min; expanding runs only
     * when paddingTop is already 0, so a keyboard-close event with no earlier collapse animates
     * nothing.
     */
    private fun handleFlavorBuilds(
            isOnCreateHandle: Boolean = false,
            needHideLogo: Boolean = false,
            needAnimInputs: Boolean = false
    ) {
        if (isCentralApp()) {
            requireView().findViewById<ImageView>(R.id.iv_main)?.run {
                isGone(true)
            }

            requireView().findViewById<LocalizedTextView>(R.id.tv_main)?.run {
                isGone(false)
            }
            requireView().findViewById<TextView>(R.id.tv_main_extra)?.run {
                isGone(false)
            }
            requireView().findViewById<ImageView>(R.id.iv_profile_list)?.run {
                isGone(false)
            }

            requireView().findViewById<ImageView>(R.id.iv_profile_list)?.run {
                setSafeOnClickListener {
                    // Goes to the new-profile screen when no profile is stored, and to the profile
                    // list otherwise.
                    authActivity.router.navigateTo(
                        if (profileStorage.getProfileData()
                                .isNullOrEmpty()) "SCREEN_CENTRAL_PROFILE_NEW" else "SCREEN_CENTRAL_PROFILE_LIST"
                    )
                }
            }

            if (!isOnCreateHandle) {
                if (needHideLogo) {
                    requireView().findViewById<Guideline>(R.id.guidelineTop)?.run {
                        setGuidelinePercent(0.05f)
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.cnt_auth)?.run {
                        changePaddingsAnim(
                            paddingDirectionTop,
                            paddingScrollMax,
                            paddingScrollMin
                        )
                    }
                    if (needAnimInputs) {
                        requireView().findViewById<LocalizedTextView>(R.id.txt_trn_or_email)?.run {
                            changeMarginsAnim(marginDirectionTop, marginLoginMax, marginLoginMin)
                        }
                        requireView().findViewById<LocalizedTextView>(R.id.txt_pass)?.run {
                            changeMarginsAnim(
                                marginDirectionTop,
                                marginPasswordMax,
                                marginPasswordMin
                            )
                        }
                    }
                } else if (requireView().findViewById<ConstraintLayout>(R.id.cnt_auth)
                        ?.paddingTop == 0
                ) {
                    requireView().findViewById<Guideline>(R.id.guidelineTop)?.run {
                        setGuidelinePercent(0.1f)
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.cnt_auth)?.run {
                        changePaddingsAnim(
                            paddingDirectionTop,
                            paddingScrollMin,
                            paddingScrollMax
                        )
                    }
                    if (needAnimInputs) {
                        requireView().findViewById<LocalizedTextView>(R.id.txt_trn_or_email)?.run {
                            changeMarginsAnim(marginDirectionTop, marginLoginMin, marginLoginMax)
                        }
                        requireView().findViewById<LocalizedTextView>(R.id.txt_pass)?.run {
                            changeMarginsAnim(
                                marginDirectionTop,
                                marginPasswordMin,
                                marginPasswordMax
                            )
                        }
                    }
                }
            }

            // In central builds this runs on every call, including the first one from
            // onViewCreated.
            authActivity.passDataToScreen()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_main)?.run {
                isGone(needHideLogo)
            }
            requireView().findViewById<LocalizedTextView>(R.id.tv_main)?.run {
                isGone(true)
            }
            requireView().findViewById<TextView>(R.id.tv_main_extra)?.run {
                isGone(true)
            }

            if (!isOnCreateHandle) {
                if (needHideLogo) {
                    requireView().findViewById<ConstraintLayout>(R.id.cnt_auth)?.run {
                        changePaddingsAnim(
                            paddingDirectionTop,
                            paddingScrollMax,
                            paddingScrollMin
                        )
                    }
                    if (needAnimInputs) {
                        requireView().findViewById<LocalizedTextView>(R.id.txt_trn_or_email)?.run {
                            changeMarginsAnim(marginDirectionTop, marginLoginMax, marginLoginMin)
                        }
                    }
                } else if (requireView().findViewById<ConstraintLayout>(R.id.cnt_auth)
                        ?.paddingTop == 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.cnt_auth)?.run {
                        changePaddingsAnim(
                            paddingDirectionTop,
                            paddingScrollMin,
                            paddingScrollMax
                        )
                    }
                    if (needAnimInputs) {
                        requireView().findViewById<LocalizedTextView>(R.id.txt_trn_or_email)?.run {
                            changeMarginsAnim(marginDirectionTop, marginLoginMin, marginLoginMax)
                        }
                    }
                }
            }
        }
    }





    /**
     * In central builds a pending QR line ends setup early, skipping the deep-link and credential
     * handling.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val qrStr = authActivity.qrLine.value
        if (isCentralApp()) {
            if (!qrStr.isNullOrEmpty()) return
        }


        dataIntent = authActivity.intent.data


        dataIntent?.let {
            try {



                // Links with this prefix are decoded and pushed into qrLine; any other URI is
                // handled as an external-auth callback whose query has "code=" stripped, e.g.
                // "code=abc" becomes "abc".
                if (dataIntent.toString().startsWith("navekscreen://connection/")) {
                    val decodedLink : String = decodeLineAfterScan(dataIntent.toString())
                    authActivity.qrLine.onNext(decodedLink)
                } else {
                    val code = dataIntent?.query?.replace("code=","") ?: ""
                    callbackUrlExternal(code)
                }
            } catch (exception: Exception) {
                exception.stackTrace
            }
        } ?: run {
            // Without intent data the credential client is built, stored credentials are
            // requested, and the password is masked.
            initCredentialClient()
            requestCredentials()
            forceHidePassword()
        }
    }

    /**
     * Without a loaded credential it does nothing. The progress bar hides on completion or after a
     * 3 s fallback, whichever comes first; the fields are cleared at once, but mCurrentCredential
     * is dropped only after a successful delete.
     */
    private fun deleteLoadedCredentialClicked() {
        mCurrentCredential ?: return

        showOrHideProgressBar(true)

        mCurrentCredential?.let { cred ->
            mCredentialsClient?.delete(cred)?.let { task ->
                task.addOnCompleteListener { task ->
                    showOrHideProgressBar(false)

                    if (task.isSuccessful) {
                        showToast(getStringForLayoutByKey("data_deleted"))
                        mCurrentCredential = null
                    } else {
                        showToast(getStringForLayoutByKey("error_data_delete"))
                    }
                }
            }
        }

        Handler(Looper.getMainLooper()).postDelayed({
            showOrHideProgressBar(false)
        }, 3000)

        requireView().findViewById<EditText>(R.id.edt_login)?.run { setText("") }
        requireView().findViewById<EditText>(R.id.edt_pass)?.run { setText("") }
    }

    /**
     * forceEnableSaveDialog asks for the save prompt to be shown even where it might otherwise be
     * suppressed.
     */
    private fun initCredentialClient() {
        val options = CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build()
        mCredentialsClient = Credentials.getClient(authActivity, options)
    }

    /**
     * On success the fields are filled from the returned credential; a ResolvableApiException
     * opens the picker under RC_READ, and other errors leave the fields empty. Exceptions in the
     * listener are caught and only printed.
     */
    private fun requestCredentials() {
        val mCredentialRequest = CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setIdTokenRequested(true)
                .build()

        mCredentialsClient?.request(mCredentialRequest)?.let { task ->
            task.addOnCompleteListener(
                OnCompleteListener<CredentialRequestResponse> {
                    try {
                        if (activity != null && !requireActivity().isDestroyed &&
                            !requireActivity().isFinishing &&
                            it.isSuccessful
                        ) {
                            return@OnCompleteListener processRetrievedCredential(it.result!!.credential!!)
                        }

                        val e = it.exception!!

                        if (e is ResolvableApiException) {
                            resolveResult(e, RC_READ)
                        } else if (e is ApiException) {
                            val code = e.statusCode
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                })
        }
    }

    /**
     * Every path leads to openScreen: straight away when Play services are missing, the client is
     * null, the save succeeds or fails without resolution; through handleActivityResult after a
     * save dialog; or through the 3 s fallback if the task has not completed. Callers must set
     * actionOpenScreen first, because the dialog path calls the field, not this parameter.
     */
    private fun saveCredentialClicked(openScreen: () -> Unit) {
        val apiAvail = GoogleApiAvailability().isGooglePlayServicesAvailable(authActivity)

        if (apiAvail != ConnectionResult.SUCCESS) {
            openScreen()

            return
        }

        val login = requireView().findViewById<EditText>(R.id.edt_login)?.text.toString()
        val pass = requireView().findViewById<EditText>(R.id.edt_pass)?.text.toString()

        val credential = Credential.Builder(login)
                .setPassword(pass)
                .build()

        if (mCredentialsClient == null) openScreen()
        else {
            var isCompleted = false

            mCredentialsClient?.save(credential)?.let { task ->
                task.addOnCompleteListener { task ->
                    showOrHideProgressBar(false)

                    // Set before any branch so the 3 s fallback does not also open the screen once
                    // the task has completed.
                    isCompleted = true

                    if (task.isSuccessful) {
                        openScreen()

                        return@addOnCompleteListener
                    }

                    val e = task.exception

                    if (e is ResolvableApiException) resolveResult(e, RC_SAVE)
                    else openScreen()
                }
            }

            Handler(Looper.getMainLooper()).postDelayed({
                if (!isCompleted && activity != null && !requireActivity().isDestroyed &&
                    !requireActivity().isFinishing
                ) {
                    openScreen()
                }
            }, 3000)

        }
    }

    /**
     * Returns early if the activity is gone or a dialog is already pending. Status code 6 opens
     * the resolution after 100 ms and only then sets mIsResolving; any other code just shows the
     * keyboard after 1 s.
     */
    fun resolveResult(rae: ResolvableApiException, requestCode: Int) {
        if (activity == null || requireActivity().isDestroyed ||
            requireActivity().isFinishing
        ) {
            return
        }

        if (mIsResolving) return

        try {
            if (rae.statusCode == 6) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (activity != null && !requireActivity().isDestroyed &&
                        !requireActivity().isFinishing &&
                        activity is AuthActivity) {
                        rae.startResolutionForResult(authActivity, requestCode)

                        mIsResolving = true
                    }
                }, 100)
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (activity != null && !requireActivity().isDestroyed &&
                        !requireActivity().isFinishing &&
                        activity is AuthActivity) {
                        showKeyboard(authActivity)
                    }
                }, 1000)
            }
        } catch (e: IntentSender.SendIntentException) {
        }
    }

    /**
     * The flag is cleared first so later resolutions can start. A successful RC_READ fills the
     * fields from the returned credential and a cancelled one reopens the keyboard; RC_SAVE shows
     * a toast on success and proceeds to actionOpenScreen whatever the result.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mIsResolving = false

        if (requestCode == RC_READ) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    val credential = it.getParcelableExtra<Credential>(Credential.EXTRA_KEY)!!

                    processRetrievedCredential(credential)
                }
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (activity != null && !requireActivity().isDestroyed &&
                        !requireActivity().isFinishing &&
                        activity is AuthActivity) {
                        showKeyboard(authActivity)
                    }
                }, 100)
            }
        } else if (requestCode == RC_SAVE) {
            if (resultCode == Activity.RESULT_OK) {
                showToast(getStringForLayoutByKey("data_saved"))
            }

            if (::actionOpenScreen.isInitialized) {
                actionOpenScreen()
            }
        }
    }

    /**
     * Fills both fields, moves the login cursor to the end, and remembers the credential so a long
     * press on img_delete can delete it.
     */
    private fun processRetrievedCredential(credential: Credential) {
        requireView().findViewById<EditText>(R.id.edt_login)?.run { setText(credential.id) }
        requireView().findViewById<EditText>(R.id.edt_pass)?.run { setText(credential.password) }
        requireView().findViewById<EditText>(R.id.edt_login)?.run { setSelection(requireView().findViewById<EditText>(R.id.edt_login)?.text.toString().length) }

        mCurrentCredential = credential
    }

    /**
     * Toggles between masked and plain text and moves the cursor to the end after each switch.
     */
    private fun showEye(showPassword: Boolean, editText: EditText) {
        if (!showPassword) {
            requireView().findViewById<ImageView>(R.id.img_eye).run {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.img_eye).run {
                visibility = View.VISIBLE
                setSafeOnClickListener {
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod()
                    }
                    editText.setSelection(editText.text.length)
                }
            }
        }
    }

    /**
     * Masks the password, shows the closed-eye icon and keeps the cursor at the end of the text.
     */
    private fun forceHidePassword() {
        requireView().findViewById<EditText>(R.id.edt_pass)?.run {
            transformationMethod = PasswordTransformationMethod()
        }
        requireView().findViewById<ImageView>(R.id.img_eye).run {
            setImageResource(R.drawable.img_eye_close)
        }
        requireView().findViewById<EditText>(R.id.edt_pass)?.run {
            setSelection(requireView().findViewById<EditText>(R.id.edt_pass)?.text.toString().length)
        }
    }

    /**
     * The button turns on only when the login is non-empty and the password has at least
     * MIN_PASSWORD_OLD_CHARS characters and is non-empty.
     */
    private fun handleLoginState(): Boolean {
        val pass = requireView().findViewById<EditText>(R.id.edt_pass)?.text.toString()
        val log = requireView().findViewById<EditText>(R.id.edt_login)?.text.toString()

        return pass.length >= MIN_PASSWORD_OLD_CHARS && pass.isNotEmpty() && log.isNotEmpty()
    }

    /**
     * Sets the enabled state and the matching colour together, so a disabled button always looks
     * grey.
     */
    private fun setBtnNextActive(value: Boolean) {
        isBtnNextActive = value
        requireView().findViewById<LocalizedTextView>(R.id.bt_login).isEnabled = value
        requireView().findViewById<LocalizedTextView>(R.id.bt_login).setBackgroundColor(requireContext().getColor(
            if (value)
                R.color.colorPrimaryDark
            else
                R.color.gray_text))
    }

    /**
     * Toggles the loading overlay in the activity's layout; screenNumber has no effect here.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        (authActivity.findViewById<FrameLayout>(R.id.frame_loading))?.run {
            isGone(!show)
        }
    }

    override fun showToast(text: String) {
        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity) {
            authActivity.changeStatusBarByKey("KEY_HIDDEN")
            showToast(text, authActivity)
        }
    }

    /**
     * The field is assigned before saving so that the RC_SAVE result in handleActivityResult runs
     * the same navigation.
     */
    override fun showResult() {
        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity) {
            authActivity.changeStatusBarByKey("KEY_HIDDEN")
        }

        actionOpenScreen = {
            openMainScreen()
        }
        saveCredentialClicked(actionOpenScreen)
    }

    /**
     * Opens the main screen at once without offering to save credentials.
     */
    override fun showResultCallback() {
        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity) {
            authActivity.changeStatusBarByKey("KEY_HIDDEN")
        }

        openMainScreen()
    }

    /**
     * Widgets are refreshed first. A valid appWidgetId means the app was opened to set up a
     * widget, so the camera or intercom setup activity starts for a result and the auth activity
     * stays open; otherwise MainActivity starts with any camera or intercom extras and this
     * activity finishes.
     */
    private fun openMainScreen() {
        ViewUtils.updateWidgets(authActivity)

        if (authActivity.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            val createWidgetIntent =
                Intent(
                    requireContext(),
                    if (getCreatingWidgetType(requireContext()) == "WIDGET_TYPE_CAMERA") CameraWidgetActivity::class.java else IntercomWidgetActivity::class.java
                )

            createWidgetIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                authActivity.appWidgetId
            )
            authActivity.startActivityForResult(createWidgetIntent, REQUEST_CODE_WIDGET_CREATED)
        } else {
            val i = Intent(requireContext(), MainActivity::class.java)

            if (authActivity.camera != null) {
                i.putExtra("WIDGET_EXTRA_CAMERA", authActivity.camera as Parcelable?)
            }

            if (authActivity.intercom != null) {
                i.putExtra("WIDGET_EXTRA_INTERCOM", authActivity.intercom as Parcelable?)
            }

            startActivity(i)

            authActivity.finish()
        }
    }

    /**
     * The web screen's action returns the code it gets to callbackUrlExternal, which hands it to
     * the presenter.
     */
    override fun showWebView(url: String) {
        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity) {
            authActivity.changeStatusBarByKey("KEY_HIDDEN")
            val model = WebViewModelData(url, action = { callbackUrlExternal(it) })
            authActivity.router.navigateTo("SCREEN_WEB_VIEW", model)
        }
    }

    fun callbackUrlExternal(code: String) {
        presenter.callbackUrlExternal(code, authActivity)
    }

    /**
     * The session screen gets the login response together with the typed credentials; the save
     * prompt runs first unless the rule below skips it.
     */
    override fun showSessionScreen(response: LoginResponse, login: String, password: String) {
        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity) {
            authActivity.changeStatusBarByKey("KEY_HIDDEN")

            actionOpenScreen = {
                authActivity.router.navigateTo("SCREEN_SESSION", LoginResponseWrapper(response, login, password))
            }

            // credentials are not offered for saving for deep-link logins or empty fields
            if (dataIntent != null
                    && (dataIntent.toString().startsWith("aipix")
                            || dataIntent.toString().startsWith("aivp"))
                    || login.isEmpty() || password.isEmpty()
            ) {
                actionOpenScreen()
            } else {
                saveCredentialClicked(actionOpenScreen)
            }
        }
    }

    /**
     * getErrorMessageType returns the message and reports a filter through its callback. For
     * "captcha" the error goes on the captcha field only; otherwise login and password are marked
     * and the captcha error is cleared. A new captcha loads when captcha is enabled, and after 200
     * ms the form scrolls to the bottom so the error is visible.
     */
    override fun handleBlockedUser(error: Throwable) {

        var captchaFilter: String? = ""

        val message = getErrorMessageType(error) { captchaFilter = it }

        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity) {
            authActivity.changeStatusBarByKey("KEY_HIDDEN")
        }
        if (captchaFilter == "captcha") {
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {
                text = ""
            }
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {
                isGone(true)
            }
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error_captcha)?.run {
                text = message
            }
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error_captcha)?.run {
                isGone(false)
            }

            requireView().findViewById<EditText>(R.id.edt_captcha)?.run {
                background = this@AuthFragment.resources.getDrawable(
                        R.drawable.bg_pas_error,
                        null
                )
            }
        } else {
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {
                text = message
            }
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error)?.run {
                isGone(false)
            }
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error_captcha)?.run {
                text = ""
            }
            requireView().findViewById<LocalizedTextView>(R.id.txt_pass_error_captcha)?.run {
                isGone(true)
            }
            requireView().findViewById<EditText>(R.id.edt_login)?.run {
                background = this@AuthFragment.resources.getDrawable(
                        R.drawable.bg_pas_error,
                        null
                )
            }
            requireView().findViewById<EditText>(R.id.edt_pass)?.run {
                background = this@AuthFragment.resources.getDrawable(
                        R.drawable.bg_pas_error,
                        null
                )
            }
        }

        if (prefs.isCaptchaAvailable) {
            loadCaptcha()
        }
        Handler(Looper.getMainLooper()).postDelayed({
            requireView().findViewById<ScrollView>(R.id.scr_auth)?.run {
                val pos = bottom
                requireView().findViewById<ScrollView>(R.id.scr_auth)?.smoothScrollTo(0, pos)
            }
        }, 200)
    }

    /**
     * Same guarded status-bar reset used by the other callbacks, here called by the presenter.
     */
    override fun resetStatusBarColor() {
        if (activity != null && !requireActivity().isDestroyed &&
            !requireActivity().isFinishing &&
            activity is AuthActivity) {
            authActivity.changeStatusBarByKey("KEY_HIDDEN")
        }
    }

    /**
     * Hides the keyboard when the screen leaves view so it does not linger over the next screen.
     */
    override fun onStop() {
        super.onStop()
        authActivity.hideKeyboard()
        requireView().findViewById<ScrollView>(R.id.scr_auth).hideKeyboard(authActivity)
    }

    /**
     * The keyboard listener and timer both reach requireView, so they are stopped before the view
     * is destroyed.
     */
    override fun onDestroyView() {
        keyboardUnregistrar?.unregister()
        keyboardUnregistrar = null
        cancelTimer()
        super.onDestroyView()
    }

    /**
     * isInitialized guards the case where the fragment is destroyed before onViewCreated injected
     * the presenter.
     */
    override fun onDestroy() {
        cancelTimer()
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }

        super.onDestroy()
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    override fun onConnected(p0: Bundle?) {
    }

    override fun onConnectionSuspended(p0: Int) {
    }
}
