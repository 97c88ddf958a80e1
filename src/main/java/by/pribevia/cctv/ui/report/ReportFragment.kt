/*
 * Lets the user pick one camera issue and send it as a report. newInstance receives the issue list
 * and camera id. onViewCreated injects and attaches the presenter, then tracks the chosen issue
 * through the adapter callback. On send, the fragment passes the issue id and the camera id to the
 * presenter. On success it shows a toast and goes back after one second.
 */
package by.pribevia.cctv.ui.report

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CameraIssueWrapper
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast

import com.sysanex.aipixmobilesdk.models.CameraIssue

import javax.inject.Inject

class ReportFragment : BaseFragment(), ReportContract.View {

    @Inject
    lateinit var presenter: ReportContract.Presenter

    var list: List<CameraIssue>? = null
    var cameraId: String = ""
    var currentIssue: CameraIssue? = null

    companion object {
        @JvmStatic
        fun newInstance(data: Any?): ReportFragment {
            // A null argument leaves list null and cameraId empty. An argument of any other type
            // makes the cast throw ClassCastException.
            val args = data as CameraIssueWrapper?
            return ReportFragment().apply {
                args?.let {
                    list = args.camera_issues
                    cameraId = args.idCamera
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to come before attachView, because presenter is lateinit and reading it
        // uninjected throws.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        // The first issue is the default choice, which matches the adapter checking position 0 at
        // the start.
        currentIssue = list?.first()
        list?.let {
            val adapter = ReportAdapter(it).apply {
                // The callback is set inside apply before the adapter is attached, so every holder
                // created afterwards receives it.
                onClick = {
                    currentIssue = it
                }
            }
            with(requireView()) {
                findViewById<RecyclerView>(R.id.rv_report)?.setHasFixedSize(true)
                findViewById<RecyclerView>(R.id.rv_report)?.layoutManager = LinearLayoutManager(mainActivity)
                findViewById<RecyclerView>(R.id.rv_report)?.adapter = adapter
            }
        }
        with(requireView()) {
            findViewById<LocalizedTextView>(R.id.bt_send_report).setSafeOnClickListener {
                // The issue id becomes the report key through string interpolation. The activity
                // is passed as the context that the presenter uses for error handling.
                presenter.sendReport("${currentIssue?.id}", cameraId, mainActivity)
            }
            findViewById<ImageView>(R.id.iv_back_report).setSafeOnClickListener {
                mainActivity.onBackPressed()
            }
        }
    }

    override fun showResult() {
        showToast(getStringForLayoutByKey("feedback_report"))
        // The delay gives the toast time to appear before leaving. The checks skip navigation if
        // the fragment is detached or the activity is finishing by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (activity != null) {
                if (!requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    requireActivity().onBackPressed()
                }
            }
        }, 1000L)
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        // The loading overlay belongs to the activity layout, so it is found there and shown when
        // show is true.
        mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(show.not())
    }

    override fun showToast(text: String) {
        context?.let {
            text.showToast(it)
        }
    }

    override fun onDestroy() {
        // The presenter is injected only in onViewCreated, so this check avoids touching it when
        // the view was never created.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
