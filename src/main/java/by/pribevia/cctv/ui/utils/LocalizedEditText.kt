/*
 * Provides an EditText that replaces its hint and text, once at inflation, with translations
 * looked up through localData by the keys in its hintLKey and textLKey XML attributes. An empty
 * translation keeps the XML value, and the lookup is skipped in the layout editor. A back key
 * press is intercepted before the keyboard gets it.
 */
package by.pribevia.cctv.ui.utils

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import by.pribevia.cctv.R
import by.pribevia.cctv.localData

/**
 * The default style attribute keeps the standard EditText look when no style is passed.
 */
class LocalizedEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {
    init {
        checkTag(context, attrs)
    }

    private fun checkTag(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.LocalizedEditText)
        if (!isInEditMode) {
            val textHintKey: String? = ta.getString(R.styleable.LocalizedEditText_hintLKey)
            if (textHintKey != null) {
                val translation: String = localData.getStringForLayoutByKey(textHintKey)
                if (translation.isNotEmpty()) {
                    hint = translation
                }
            }
            val textKey: String? = ta.getString(R.styleable.LocalizedEditText_textLKey)
            if (textKey != null) {
                val translation: String = localData.getStringForLayoutByKey(textKey)
                if (translation.isNotEmpty()) {
                    setText(translation)
                }
            }
        }
        // Recycling sits outside the edit-mode check, so the typed array is released in both
        // cases.
        ta.recycle()
    }

    /**
     * Focus is cleared before super runs, so the keyboard still handles back as usual.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
