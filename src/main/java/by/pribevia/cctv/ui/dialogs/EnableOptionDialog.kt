/*
 * Shows a confirm dialog with a title, a subtitle and OK and cancel views from a custom layout.
 * The texts and the OK action are stored in plain fields, not in fragment arguments, so a fragment
 * the system recreates has null texts and no action.
 */
package by.pribevia.cctv.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import by.pribevia.cctv.R

class EnableOptionDialog : DialogFragment(), View.OnClickListener {

    private var title: String? = null
    private var subTitle: String? = null
    private lateinit var action: () -> Unit

    /**
     * This instance method creates and fills a separate dialog; the receiver itself is left
     * unchanged.
     */
    fun newInstance(
            title: String?,
            subTitle: String,
            action: () -> Unit
    ): EnableOptionDialog {
        val enableOptionDialog = EnableOptionDialog()
        enableOptionDialog.subTitle = subTitle
        enableOptionDialog.action = action
        enableOptionDialog.title = title
        return enableOptionDialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.dialog_enable_option, null)
        try {
            // A null dialog or window throws here, and the catch skips the rest of the window
            // styling.
            dialog?.window!!.setBackgroundDrawableResource(R.drawable.shape_dialog)
            dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog?.setCanceledOnTouchOutside(false)
        } catch (e: NullPointerException) {
            e.message
        }
        v.findViewById<View>(R.id.txtOkOption).setOnClickListener(this)
        v.findViewById<View>(R.id.txtCancelOption).setOnClickListener(this)

        val tvTitle: TextView = v.findViewById(R.id.titleOption)
        val tvSubTitle = v.findViewById<TextView>(R.id.subTitleOption)

        tvTitle.text = title
        tvSubTitle.text = subTitle
        return v
    }

    /**
     * OK runs the action only when one was set, which guards the recreated case. Either click then
     * reaches the final dismiss.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtCancelOption -> {
                dismiss()
            }
            R.id.txtOkOption -> {
                if (::action.isInitialized) action()
            }
        }
        dismiss()
    }
}
