/*
 * A screen where the user changes a password by typing the current password, a new one and a
 * confirmation, with a toggle that masks or reveals all three fields at once. onViewCreated
 * injects and attaches the presenter, then wires the controls: the toggle, input filters, focus
 * listeners and the keyboard "done" action on the confirm field. That action runs checkInputData,
 * which either shows one inline error or hands a GroupPasRequest to the presenter. The presenter
 * answers through passwordSaved or passwordFailed. Field backgrounds and error labels are reset in
 * a coordinated way by the clear* helpers, and these are driven by focus changes and by a delayed
 * check on the length limit.
 */
package by.pribevia.cctv.ui.password

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.MAX_PASSWORD_CHARS
import by.pribevia.cctv.ui.utils.MIN_PASSWORD_NEW_CHARS
import by.pribevia.cctv.ui.utils.MIN_PASSWORD_OLD_CHARS
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setPasswordLengthCount
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showKeyboard
import by.pribevia.cctv.ui.utils.showToast
import com.sysanex.aipixmobilesdk.models.GroupPasRequest
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import javax.inject.Inject

class PasswordFragment : BaseFragment(), PasswordContract.View {

    /**
     * Filled by App.appComponent in onViewCreated rather than at construction, which is why
     * onDestroy checks isInitialized before using it.
     */
    @Inject
    lateinit var presenter: PasswordContract.Presenter

    /**
     * Read before it is flipped: false means the next showHidePas call masks the fields, and true
     * means it reveals them.
     */
    private var needShowPas = false
    /**
     * Time of the most recent over-limit keystroke in any of the three fields, because all their
     * filters share this one value. A delayed check compares against it, so only the check posted
     * for the latest hit does any work.
     */
    private var lastTimeToastShow: Calendar? = null
    /**
     * Keys passed to clearUnfocusedInput to say which field keeps its state while the other two
     * are reset.
     */
    private val CURRENT_PASSWORD = "CURRENT_PASSWORD"
    private val NEW_PASSWORD = "NEW_PASSWORD"
    private val NEW_PASSWORD_CONFIRM = "NEW_PASSWORD_CONFIRM"

    /**
     * Set to true only in passwordSaved, just before the screen navigates back.
     */
    var isPasSaved = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection must come before attachView. If appComponent is null, the lateinit presenter
        // stays unset and the next line throws UninitializedPropertyAccessException.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        val ivBack = requireView().findViewById<ImageView>(R.id.iv_back_toolbar)
        ivBack.setSafeOnClickListener {
            mainActivity.onBackPressed()
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
            .setText(getStringForLayoutByKey("password_title"))

        val flShowHidePas = requireView().findViewById<FrameLayout>(R.id.fl_show_hide_pas)
        flShowHidePas.setOnClickListener {
            showHidePas()
        }

        val etConfirm = requireView().findViewById<EditText>(R.id.et_new_pas_confirm)
        // The listener returns true for every action id, so every editor action is consumed, but
        // only IME_ACTION_DONE starts validation.
        etConfirm.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkInputData()
            }
            true
        }

        // needShowPas starts as false, so this first call masks all three fields and sets the flag
        // to true. The first tap on the toggle then reveals them.
        showHidePas()
        bunSpacesAndRus()
        setFocusListeners()

        // The focus listeners are installed just above, so giving this field focus lets its
        // listener style it as the active input.
        requireView().findViewById<EditText>(R.id.et_current_pas).requestFocus()

        showKeyboard(mainActivity)
    }

    /**
     * Applies the same transformation to all three fields, so they are never in mixed states. The
     * icon and label then offer the opposite action.
     */
    private fun showHidePas() {
        if (!needShowPas) {
            requireView().findViewById<EditText>(R.id.et_current_pas).transformationMethod =
                PasswordTransformationMethod()
            requireView().findViewById<EditText>(R.id.et_new_pas).transformationMethod =
                PasswordTransformationMethod()
            requireView().findViewById<EditText>(R.id.et_new_pas_confirm).transformationMethod =
                PasswordTransformationMethod()
            requireView().findViewById<ImageView>(R.id.iv_pas)
                .setImageDrawable(resources.getDrawable(R.drawable.img_eye, null))
            requireView().findViewById<LocalizedTextView>(R.id.tv_pas_show_hide)
                .setText(getStringForLayoutByKey("show_pas"))

        } else {
            requireView().findViewById<EditText>(R.id.et_current_pas).transformationMethod = null
            requireView().findViewById<EditText>(R.id.et_new_pas).transformationMethod = null
            requireView().findViewById<EditText>(R.id.et_new_pas_confirm).transformationMethod =
                null
            requireView().findViewById<ImageView>(R.id.iv_pas)
                .setImageDrawable(resources.getDrawable(R.drawable.img_eye_close, null))
            requireView().findViewById<LocalizedTextView>(R.id.tv_pas_show_hide)
                .setText(getStringForLayoutByKey("hide_pas"))
        }

        // Flipped only after the views are updated, so the next tap does the reverse.
        needShowPas = !needShowPas
    }

    /**
     * Each field gets the same pair of filters, bound to its own error label.
     */
    private fun bunSpacesAndRus() {
        val etCurrentPas = requireView().findViewById<EditText>(R.id.et_current_pas)
        val tvCurrentPasError =
            requireView().findViewById<LocalizedTextView>(R.id.tv_current_pas_error)
        setFilters(etCurrentPas, tvCurrentPasError)

        val etNewPas = requireView().findViewById<EditText>(R.id.et_new_pas)
        val tvNewPasError = requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error)
        setFilters(etNewPas, tvNewPasError)

        val etNewPasRepeat = requireView().findViewById<EditText>(R.id.et_new_pas_confirm)
        val tvNewPasErrorRepeat =
            requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error_confirm)
        setFilters(etNewPasRepeat, tvNewPasErrorRepeat)
    }

    // Drops whitespace and Cyrillic characters and limits the input to 255 characters
    private fun setFilters(etCurrentPas: EditText, tvCurrentPasError: TextView) {
        // Android runs the filters in array order, and each one receives the previous one's
        // output. Stripping therefore happens first and the length cap counts only what remains,
        // so pasting "a b" adds just the two characters "ab".
        etCurrentPas.filters = arrayOf(
            InputFilter { source, _, _, _, _, _ ->
                source.toString().filter {
                    !it.isWhitespace() && Character.UnicodeBlock.of(it) != Character.UnicodeBlock.CYRILLIC
                }
            },
            object : InputFilter.LengthFilter(MAX_PASSWORD_CHARS) {
                override fun filter(
                    source: CharSequence,
                    start: Int,
                    end: Int,
                    dest: Spanned,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    // This fires when the field already holds MAX_PASSWORD_CHARS characters and
                    // more text is being inserted. Deletions arrive as an empty source and do not
                    // trigger the error.
                    if (dest.length == MAX_PASSWORD_CHARS && source != "") {
                        showError(tvCurrentPasError, etCurrentPas, "pas_error_length_long", MAX_PASSWORD_CHARS)
                        lastTimeToastShow = (Calendar.getInstance())

                        // After 2000 ms the error is cleared, but only if the fragment is still
                        // visible in a live MainActivity and no later hit happened. For example,
                        // hits at t=0 and t=500 leave the first check with an elapsed time of
                        // about 1500 ms, so it does nothing. The second check, with about 2000 ms
                        // elapsed, clears the error.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                                if (isVisible) {
                                    if (Calendar.getInstance().timeInMillis - lastTimeToastShow!!.timeInMillis >= 2000) {
                                        if (etCurrentPas.hasFocus()) {
                                            // Only the confirm-field branch compares this rebuilt
                                            // text with the label. The other two fields are
                                            // cleared whenever they still hold focus.
                                            val message = getStringForLayoutByKey("pas_error_length_long") + " 255 " + getStringForLayoutByKey(
                                                "symbols"
                                            )
                                            // The filter is shared code, so the field is
                                            // identified by comparing it with the view lookups.
                                            // Clearing passes hasFocus=true so the field keeps its
                                            // active background, and it passes false so the other
                                            // fields are left untouched.
                                            if (etCurrentPas == requireView().findViewById(R.id.et_current_pas)) {
                                                if (requireView().findViewById<EditText>(R.id.et_current_pas).hasFocus())
                                                    clearCurrentPasError(true, false)
                                            } else if (etCurrentPas == requireView().findViewById(R.id.et_new_pas)) {
                                                if (requireView().findViewById<EditText>(R.id.et_new_pas).hasFocus())
                                                    clearNewPasError(true, false)
                                            } else if (etCurrentPas == requireView().findViewById(R.id.et_new_pas_confirm)) {
                                                if (requireView().findViewById<EditText>(R.id.et_new_pas_confirm).hasFocus() && tvCurrentPasError.text == message) {
                                                    clearConfirmPasError(true, false)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }, 2000)
                    }

                    // The parent LengthFilter does the actual capping by trimming the inserted
                    // text to the space left.
                    return super.filter(source, start, end, dest, dstart, dend)
                }
            }
        )
    }

    /**
     * Gaining focus hides the field's error, gives it the active background and resets the other
     * fields. Losing focus hides the field's own error and gives it the plain background, so an
     * error set by checkInputData disappears once focus leaves that field.
     */
    private fun setFocusListeners() {
        requireView().findViewById<EditText>(R.id.et_current_pas)
            .setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    clearCurrentPasError(true, true)
                } else {
                    clearCurrentPasError(false, false)
                }
            }
        requireView().findViewById<EditText>(R.id.et_new_pas)
            .setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    clearNewPasError(true, true)
                } else {
                    clearNewPasError(false, false)
                }
            }
        requireView().findViewById<EditText>(R.id.et_new_pas_confirm)
            .setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    clearConfirmPasError(true, true)
                } else {
                    clearConfirmPasError(false, false)
                }
            }
        // Tapping a field that is already focused fires no focus change, so a click on the confirm
        // field also clears its error.
        requireView().findViewById<EditText>(R.id.et_new_pas_confirm)
            .setOnClickListener { clearConfirmPasError(true, true) }
    }

    /**
     * All three fields are reset first. The confirm field gets the active background because
     * validation is started from its "done" action while it has focus. The checks then run in
     * order and only the first failure is shown. For example, if the lengths are valid but the new
     * password and its confirmation differ, only pas_error_confirm appears. If the confirmation
     * matches and the new password equals the current one, pas_error_repeat appears under the new
     * field.
     */
    private fun checkInputData() {
        clearCurrentPasError(false, false)
        clearNewPasError(false, false)
        clearConfirmPasError(true, false)

        val currentPas = requireView().findViewById<EditText>(R.id.et_current_pas).text.toString()
        val newPas = requireView().findViewById<EditText>(R.id.et_new_pas).text.toString()
        val newPasConfirm =
            requireView().findViewById<EditText>(R.id.et_new_pas_confirm).text.toString()

        if (currentPas.length < MIN_PASSWORD_OLD_CHARS) {
            showError(
                requireView().findViewById(R.id.tv_current_pas_error),
                requireView().findViewById(R.id.et_current_pas),
                "pas_error_length",
                MIN_PASSWORD_OLD_CHARS
            )
        } else if (newPas.length < MIN_PASSWORD_NEW_CHARS) {
            showError(
                requireView().findViewById(R.id.tv_new_pas_error),
                requireView().findViewById(R.id.et_new_pas),
                "pas_error_length",
                MIN_PASSWORD_NEW_CHARS
            )
        } else if (newPasConfirm.length < MIN_PASSWORD_NEW_CHARS) {
            showError(
                requireView().findViewById(R.id.tv_new_pas_error_confirm),
                requireView().findViewById(R.id.et_new_pas_confirm), "pas_error_length", MIN_PASSWORD_NEW_CHARS
            )
        } else if (newPas != newPasConfirm) {
            showError(
                requireView().findViewById(R.id.tv_new_pas_error_confirm),
                requireView().findViewById(R.id.et_new_pas_confirm), "pas_error_confirm"
            )
        } else if (currentPas == newPas) {
            showError(
                requireView().findViewById(R.id.tv_new_pas_error),
                requireView().findViewById(R.id.et_new_pas), "pas_error_repeat"
            )
        } else {
            // The request carries all three strings. The outcome comes back through passwordSaved
            // or passwordFailed.
            presenter.savePassword(GroupPasRequest(currentPas, newPas, newPasConfirm))
        }
    }

    /**
     * hasFocus chooses between the active and plain backgrounds. needChangeAnotherET also resets
     * the other two fields through clearUnfocusedInput.
     */
    private fun clearCurrentPasError(hasFocus: Boolean, needChangeAnotherET: Boolean) {
        requireView().findViewById<LocalizedTextView>(R.id.tv_current_pas_error)?.isGone(true)

        requireView().findViewById<EditText>(R.id.et_current_pas)?.background =
            if (hasFocus)
                resources.getDrawable(R.drawable.bg_pas_input, null)
            else
                resources.getDrawable(R.drawable.bg_pas_empty, null)

        if (needChangeAnotherET) {
            clearUnfocusedInput(CURRENT_PASSWORD)
        }
    }

    private fun clearNewPasError(hasFocus: Boolean, needChangeAnotherET: Boolean = true) {
        requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error)?.isGone(true)

        requireView().findViewById<EditText>(R.id.et_new_pas)?.background =
            if (hasFocus)
                resources.getDrawable(R.drawable.bg_pas_input, null)
            else
                resources.getDrawable(R.drawable.bg_pas_empty, null)

        if (needChangeAnotherET) {
            clearUnfocusedInput(NEW_PASSWORD)
        }
    }

    private fun clearConfirmPasError(hasFocus: Boolean, needChangeAnotherET: Boolean = true) {
        requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error_confirm)?.isGone(true)

        requireView().findViewById<EditText>(R.id.et_new_pas_confirm)?.background =
            if (hasFocus)
                resources.getDrawable(R.drawable.bg_pas_input, null)
            else
                resources.getDrawable(R.drawable.bg_pas_empty, null)

        if (needChangeAnotherET) {
            clearUnfocusedInput(NEW_PASSWORD_CONFIRM)
        }
    }

    // Resets the inputs other than the focused one when their error is hidden or is the length-limit error
    private fun clearUnfocusedInput(currentFocus: String) {
        val message = getStringForLayoutByKey("pas_error_length_long") + " 255 " + getStringForLayoutByKey(
            "symbols"
        )

        // A validation error on a field without focus stays visible. For example, if
        // checkInputData flags the current password while the confirm field has focus, tapping the
        // new-password field keeps that error and its red background.
        if (currentFocus != CURRENT_PASSWORD) {
            if ((requireView().findViewById<LocalizedTextView>(R.id.tv_current_pas_error)?.visibility == View.GONE) || (requireView().findViewById<LocalizedTextView>(R.id.tv_current_pas_error)?.text == message)) {
                requireView().findViewById<LocalizedTextView>(R.id.tv_current_pas_error)
                    ?.isGone(true)

                requireView().findViewById<EditText>(R.id.et_current_pas)?.background =
                    resources.getDrawable(R.drawable.bg_pas_empty, null)
            }
        }

        if (currentFocus != NEW_PASSWORD) {
            if ((requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error)?.visibility == View.GONE) || (requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error)?.text == message)) {
                requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error)?.isGone(true)

                requireView().findViewById<EditText>(R.id.et_new_pas)?.background =
                    resources.getDrawable(R.drawable.bg_pas_empty, null)
            }
        }

        if (currentFocus != NEW_PASSWORD_CONFIRM) {
            if ((requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error_confirm)?.visibility == View.GONE) || (requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error_confirm)?.text == message)) {
                requireView().findViewById<LocalizedTextView>(R.id.tv_new_pas_error_confirm)
                    ?.isGone(true)

                requireView().findViewById<EditText>(R.id.et_new_pas_confirm)?.background =
                    resources.getDrawable(R.drawable.bg_pas_empty, null)
            }
        }
    }

    /**
     * With a length, the label reads the message, the number and a word from
     * setPasswordLengthCount for that number. Without a length, it reads the message alone. The
     * label is shown and the field gets the error background, and the nullable parameters let
     * missing views be skipped.
     */
    private fun showError(errorView: TextView?, editText: EditText?, errorMes: String, length: Int? = null) {
        errorView?.text = if (length == null) getStringForLayoutByKey(errorMes) else getStringForLayoutByKey(errorMes) + " " + length + " " + setPasswordLengthCount(mainActivity, length)
        errorView?.isGone(false)
        editText?.background = resources.getDrawable(R.drawable.bg_pas_error, null)
    }

    /**
     * Nothing is drawn for progress on this screen, so this contract method is left empty.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {}

    /**
     * The flag is set before navigating back so that it is already true when the screen is left.
     */
    override fun passwordSaved() {
        isPasSaved = true

        mainActivity.onBackPressed()
    }

    /**
     * A refused connection, a timeout or an unresolved host opens the connection error screen, but
     * only while a live MainActivity hosts the fragment. Otherwise, and for every other error, a
     * toast is shown instead.
     */
    override fun passwordFailed(error: Throwable) {
        if (error is ConnectException || error is SocketTimeoutException || error is UnknownHostException) {
            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                mainActivity.showHideErrorScreen("ERROR_TYPE_CONNECTION")
            } else {
                showToast(getStringForLayoutByKey("pas_failed"))
            }
        } else {
            showToast(getStringForLayoutByKey("pas_failed"))
        }
    }

    /**
     * When the fragment has no context, the toast is skipped without any error. Otherwise the text
     * goes to the top-level showToast overload that takes a context.
     */
    override fun showToast(text: String) {
        context?.let { showToast(text, it) }
    }

    /**
     * The keyboard is hidden once through the activity and once through the scroll view, so it
     * does not stay open after the screen stops.
     */
    override fun onStop() {
        super.onStop()

        hideKeyboard(mainActivity)
        hideKeyboard(requireView().findViewById<ScrollView>(R.id.scv_pas), mainActivity)
    }

    /**
     * The presenter is detached and destroyed before super.onDestroy. The guard covers a fragment
     * whose injection never ran.
     */
    override fun onDestroy() {
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
