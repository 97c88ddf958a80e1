/*
 * A dialog fragment with a title, an optional message, an edit field, an error line and OK and
 * cancel buttons. Properties set before the view exists are applied in onViewCreated, and later
 * changes go straight to the views. OK (the button or the keyboard Done action) validates the
 * input, then passes it to the onOK callback. Subclasses can override onOK and onCancel.
 */
package by.pribevia.cctv.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

open class NewBaseInputDialogFragment : DialogFragment() {
    /**
     * These setters update the view only once it exists; before that only the field is stored.
     */
    var title: String = "Title"
        set(value) {
            field = value
            view?.findViewById<LocalizedTextView>(R.id.tvTitle)?.text = value
        }
    var message: String? = null
        set(value) {
            field = value
            view?.findViewById<LocalizedTextView>(R.id.tvMessage)?.text = value
        }
    var text: String = "Text"
        set(value) {
            field = value
            view?.findViewById<EditText>(R.id.editText)?.setText(value)
        }
    var onOK: ((String) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var buttonNo: String = ""
    var buttonYes: String = ""
    var isDismissAfterOkButton: Boolean = true
    var isCanCancel: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_input_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LocalizedTextView>(R.id.tvTitle).text = title

        // The message view is unhidden only when a message is set; otherwise it keeps its layout
        // visibility.
        message?.let { message ->
            requireView().findViewById<LocalizedTextView>(R.id.tvMessage)?.text = message
            requireView().findViewById<LocalizedTextView>(R.id.tvMessage)?.isGone(false)

        }
        setupEditText()
        requireView().findViewById<Button>(R.id.btnCancel).setSafeOnClickListener {
            // This resolves to the overridable onCancel method, not the nullable callback property
            // of the same name, and likewise for onOK below.
            onCancel()
        }

        requireView().findViewById<Button>(R.id.btnOK).setSafeOnClickListener {
            onOK()
        }

        requireView().findViewById<Button>(R.id.btnCancel).text =
            LocalData.getStringForLayoutByKey("cancel")
        requireView().findViewById<Button>(R.id.btnOK).text =
            LocalData.getStringForLayoutByKey("ok")
        // isCanCancel is read only here, so it must be set before the view is created.
        isCancelable = isCanCancel
    }

    private fun setupEditText() {
        try {
            val editText = requireView().findViewById<EditText>(R.id.editText)
            editText.setText(text)
            // Any edit hides the error line, so a validation error stays visible only until the
            // user types.
            editText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    requireView().findViewById<LocalizedTextView>(R.id.tvError).isGone(true)
                }

                override fun afterTextChanged(p0: Editable?) = Unit
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            })
            // Only the Done action returns true and triggers validation; other actions fall
            // through to default handling.
            editText.setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE).also {
                    if (it) onOK()
                }

            }
            // The cursor goes after the preset text before focus is requested.
            editText.setSelection(text.length)
            editText.requestFocus()
            editText.setSelectAllOnFocus(true)
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * requireView throws before the view exists or after it is destroyed, and the catch just
     * prints the stack trace.
     */
    fun showError(message: String) {
        try {
            requireView().findViewById<LocalizedTextView>(R.id.tvError)?.apply {
                text = message
                isGone(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empty input shows the "input_text" error, and input starting with a space shows
     * "begins_from_space". In both cases the dialog stays open. Only a leading space is rejected,
     * so "cam " passes, while " cam" fails.
     */
    protected open fun onOK() {
        val editText = requireView().findViewById<EditText>(R.id.editText)
        val input: String = editText?.text.toString()


        if (input.isEmpty()) {
            showError(LocalData.getStringForLayoutByKey("input_text"))
        } else if (input.startsWith(" ")) {
            showError(LocalData.getStringForLayoutByKey("begins_from_space"))
        } else {
            onOK?.invoke(input)
            // With isDismissAfterOkButton false, the dialog stays open after a valid OK, for
            // example so a caller can show a later error via showError.
            if (isDismissAfterOkButton) {
                dismiss()
            }
        }
    }

    protected open fun onCancel() {
        onCancel?.invoke()
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The keyboard is forced visible as soon as the dialog window exists.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only the OK callback is cleared on dismissal; onCancel stays assigned, and a reused
        // instance needs onOK set again.
        onOK = null
    }
}
