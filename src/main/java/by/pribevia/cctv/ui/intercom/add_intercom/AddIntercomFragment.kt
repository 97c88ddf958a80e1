/*
 * Shows a three-character activation code fetched by the presenter, counts down how long it stays
 * valid, and fetches a fresh one when it runs out. Intercom push events then drive the rest of the
 * flow. A confirmed key opens a flat-number dialog, and its OK sends the number through the
 * presenter. A successful save stores the intercom on the activity and navigates back, while a
 * failure shows the message inside the same dialog. Injection and attachView must happen before
 * the first fetch, and onDestroy detaches the presenter and cancels the countdown.
 */
package by.pribevia.cctv.ui.intercom.add_intercom

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.dialogs.DialogInternetUtils
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysanex.aipixmobilesdk.models.ActivationCode
import com.sysanex.aipixmobilesdk.models.IntercomPushEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import javax.inject.Inject

class AddIntercomFragment : BaseFragment(), AddIntercomContract.View {

    @Inject
    lateinit var presenter: AddIntercomContract.Presenter
    /**
     * Kept so successSetFlat can close this dialog and errorSetFlat can show an error in it.
     */
    private var dialogFlat: NewBaseInputDialogFragment? = null
    /**
     * Held so onDestroy can cancel the running countdown.
     */
    private var timer: CountDownTimer? = null
    
    /**
     * Replaced by the server's code in showActivationCode before it is read.
     */
    private var activationCode = "000"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_intercom_activation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
        // The presenter is lateinit, so injection has to come before attachView and
        // getActivationCode below.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        requireView().findViewById<ImageView>(R.id.iv_back_toolbar)?.setSafeOnClickListener {
            mainActivity.onBackPressed()
        }
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).setText(getStringForLayoutByKey("intercom_activation"))

        presenter.getActivationCode(mainActivity)
    }

    override fun showActivationCode(data: ActivationCode) {
        try {
            // Exactly the first three characters are shown. A shorter code throws an index
            // exception, the catch below swallows it, and the countdown is then not started.
            activationCode = data.code
            requireView().findViewById<TextView>(R.id.tvCode0)?.setText(activationCode[0].toString())
            requireView().findViewById<TextView>(R.id.tvCode1)?.setText(activationCode[1].toString())
            requireView().findViewById<TextView>(R.id.tvCode2)?.setText(activationCode[2].toString())
            // Seconds are converted to milliseconds, for example 90 becomes 90000.
            setTimer(true, data.expire_in_seconds * 1000L)
        }catch (e:Exception){
            e.message
        }
    }

    private fun setTimer(isCode: Boolean, startTime: Long) {
        // Ticks once a second. When it finishes, a new code is requested, and its arrival in
        // showActivationCode starts a new countdown, so the cycle repeats for as long as the
        // screen lives.
        timer = object : CountDownTimer(startTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds are truncated, so 89500 ms shows as 89.
                setTimerText(isCode, (millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                presenter.getActivationCode(mainActivity)
            }
        }.apply { start() }
    }

    @SuppressLint("DefaultLocale")
    internal fun setTimerText(isCode: Boolean, duration: Int) {
        // For example, 125 seconds gives 2 minutes and 5 seconds, which the format below prints as
        // "05".
        val minutes = duration / 60
        val seconds = duration % 60
        val label = getStringForLayoutByKey(if (isCode) "code_valid" else "action_time")
        val stringForTimer = "$label $minutes ${getStringForLayoutByKey("min")} ${String.format("%02d", seconds)} ${getStringForLayoutByKey("sec")}"
        val spannable: Spannable = SpannableString(stringForTimer)
        // Label in grey, remaining time in the stream colour
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color._ACAFB8)), 0, label.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // This span starts where the label ends, so the minutes, the seconds and their unit words
        // all get the second colour.
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.bg_stream)), label.length, stringForTimer.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvTimerCode)?.setText(spannable)
    }

    private fun showKeyPart(needShow: Boolean){
        requireView().findViewById<ImageView>(R.id.ivIntercomArrow)?.isGone(!needShow)
        requireView().findViewById<ImageView>(R.id.ivIntercomKey)?.isGone(!needShow)
        requireView().findViewById<LocalizedTextView>(R.id.tvHintKey)?.isGone(!needShow)
        requireView().findViewById<TextView>(R.id.tvTimerCode)?.setTextColor(ContextCompat.getColor(mainActivity, R.color.bg_stream))
        requireView().findViewById<TextView>(R.id.tvTimerCode)?.setText(getStringForLayoutByKey("code_entered"))
        Handler(Looper.getMainLooper()).postDelayed({
            requireView().findViewById<NestedScrollView>(R.id.nsvIntercom)?.smoothScrollTo(0, requireView().findViewById<ConstraintLayout>(R.id.clIntercom).measuredHeight)
        }, 100)
    }

    /**
     * Push types are compared ignoring case. A confirmed key stores the pushed intercom and asks
     * for the flat. A key error or add error shows an alert only when the push carries a non-empty
     * error text, and the alert's button leaves the screen. Any other type is ignored.
     */
    fun addIntercomPush(event: IntercomPushEvent){
        val type = event.push.type
        if ("intercom.key_confirmed".equals(type, ignoreCase = true)){
            mainActivity.addedIntercom = event.push.intercom
            showSetFlatDialog(event.push.intercom.id.toString())
        } else if ("intercom.key_error".equals(type, ignoreCase = true) || "intercom.add_error".equals(type, ignoreCase = true)){
            if (!event.push.error.isNullOrEmpty()){
                // The error text was checked as non-empty just above, which is why it is unwrapped
                // here.
                DialogInternetUtils().showSimpleAlertDialog(mainActivity, getStringForLayoutByKey("err_common_short"), event.push.error!!, getStringForLayoutByKey("ok"), { mainActivity.onBackPressed() }).create().show()
            }
        }
    }

    private fun showSetFlatDialog(intercomId: String){
        dialogFlat = NewBaseInputDialogFragment()
        dialogFlat?.apply {
            title = this@AddIntercomFragment.getStringForLayoutByKey("intercom_connected")
            message = this@AddIntercomFragment.getStringForLayoutByKey("enter_flat_number")
            text = ""
            // The dialog stays open after OK and cannot be cancelled. It closes only through
            // successSetFlat, and errorSetFlat can write the server's message into it.
            isDismissAfterOkButton = false
            isCanCancel = false
            onOK = {
                this@AddIntercomFragment.presenter.setFlat(this@AddIntercomFragment.mainActivity, intercomId, it)
            }
            onCancel = {
                this@AddIntercomFragment.mainActivity.onBackPressed()
            }
            show(this@AddIntercomFragment.childFragmentManager, "add")
        }
    }

    override fun successSetFlat(intercom: VideocontrolIntercom) {
        dialogFlat?.dismiss()
        // Replaces the intercom stored at push time with the one the server returned after saving
        // the flat.
        mainActivity.addedIntercom = intercom
        mainActivity.onBackPressed()
    }

    override fun errorSetFlat(message: String) {
        dialogFlat?.showError(message)
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        // The loading overlay is touched only while the fragment is attached to a live
        // MainActivity.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && getActivity() is MainActivity){
            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
        }
    }

    override fun onDestroy() {
        // onDestroy can run before injection has happened, and reading the lateinit presenter then
        // would throw.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Toast requests are ignored on this screen.
     */
    override fun showToast(text: String) {
    }
}
