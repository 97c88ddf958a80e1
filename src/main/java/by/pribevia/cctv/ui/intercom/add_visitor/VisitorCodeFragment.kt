/*
 * Shows the code issued for a visitor and lets the user copy or share it. The visitor comes from
 * newInstance and must be set before the view is created, since onViewCreated reads it once. The
 * code is split into single characters, shown as separate cells through VisitorCodeAdapter, and
 * joined again for sharing. The Done button resets the main activity's visitor-push flag and
 * returns to the intercom screen. With no visitor, the title falls back to fixed text and the list
 * and the shared text are empty.
 */
package by.pribevia.cctv.ui.intercom.add_visitor

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.copyToClipBoard
import by.pribevia.cctv.ui.utils.isInvisible
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.share
import by.pribevia.cctv.ui.utils.showToast

import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor

import logcat.logcat

class VisitorCodeFragment : BaseFragment() {

    /**
     * Stays null unless newInstance got a non-null argument; every read below handles null.
     */
    var data: VideocontrolVisitor? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercom_visitor_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_back_toolbar).isInvisible(true)
        requireView().findViewById<LocalizedTextView>(R.id.tvCodeDone)?.setSafeOnClickListener {
            // Reset before navigating back, so the activity's visitor-push flag is already off
            // when the intercom screen takes over.
            mainActivity.hasVisitorsPushes = false
            mainActivity.backToIntercomFragment()
        }
        requireView().findViewById<LinearLayout>(R.id.tvCopyCode)?.setSafeOnClickListener {
            // Copies the stored code itself, or an empty string when there is no visitor or code.
            copyToClipBoard(mainActivity as Activity, SpannableString(data?.code.orEmpty())) {
                showToast(getStringForLayoutByKey("copied"), requireContext())
            }
        }
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).text = getStringForLayoutByKey("adding_visitor")

        requireView().findViewById<LocalizedTextView>(R.id.tvTitleNameVisitor).text = data?.title ?: "Неизвестно"
        // One list item per character, e.g. a code "4821" gives four cells "4", "8", "2", "1".
        val list = data?.code?.map { it.toString() } ?: emptyList()
        var code = ""
        requireView().findViewById<RecyclerView>(R.id.rvCode).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = VisitorCodeAdapter().apply {
                listCodes = list
            }
            setHasFixedSize(true)
        }
        // Joins the cells back into the text that Share sends; "4821" comes back as "4821". Only
        // its length is logged.
        try {
            for (i in list) {
                code += i
            }
            logcat { "code length = ${code.length}" }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        requireView().findViewById<LinearLayout>(R.id.tvShareCode)?.setSafeOnClickListener {
            share(code, mainActivity as Activity)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?) = VisitorCodeFragment().apply {
            // A non-null argument of another type fails the cast and throws; null leaves data
            // unset.
            data?.let { this.data = it as VideocontrolVisitor }
        }
    }
}
