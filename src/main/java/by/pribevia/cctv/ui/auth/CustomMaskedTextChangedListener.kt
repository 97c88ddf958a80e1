/*
 * Extends the input-mask listener for an EditText and passes each constructor argument through
 * unchanged. After each edit the parent's formatting runs, and any exception it throws is caught
 * and not rethrown.
 */
package by.pribevia.cctv.ui.auth

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.redmadrobot.inputmask.MaskedTextChangedListener

class CustomMaskedTextChangedListener(
	format: String,
	autocomplete: Boolean,
	field: EditText,
	listener: TextWatcher?,
	valueListener: MaskedTextChangedListener.ValueListener?,
) : MaskedTextChangedListener(format, autocomplete, field, listener, valueListener) {

    override fun afterTextChanged(edit: Editable?) {
        try {
            super.afterTextChanged(edit)
        } catch (e: Exception) {
            e.message
        }

    }
}
