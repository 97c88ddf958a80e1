/*
 * Provides a TextView that swaps its text and hint for translations looked up through localData by
 * the keys in its textLKey and hintLKey attributes. This happens once during init and is skipped
 * in the layout editor. A translation is rejected when it is empty or identical to its key, and
 * setLocTagText applies the same rule at runtime.
 */
package by.pribevia.cctv.ui.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import by.pribevia.cctv.R
import by.pribevia.cctv.localData

class LocalizedTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    init {
        checkTag(context, attrs)
    }

    private fun checkTag(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.LocalizedTextView)
        if (!isInEditMode) {
            val textKey: String? = ta.getString(R.styleable.LocalizedTextView_textLKey)
            if (textKey != null) {
                val translation: String = localData.getStringForLayoutByKey(textKey)
                // For example, if key "title" comes back as "title", the XML text stays unchanged.
                if (translation.isNotEmpty() && translation != textKey) {
                    text = translation
                }
            }

            val textHintKey: String? = ta.getString(R.styleable.LocalizedTextView_hintLKey)
            if (textHintKey != null) {
                val translation: String = localData.getStringForLayoutByKey(textHintKey)
                if (translation.isNotEmpty() && translation != textHintKey) {
                    hint = translation
                }
            }
        }
        ta.recycle()
    }

    /**
     * Unlike the init path, this can be called at any time to relocalize the text; the hint is
     * left untouched.
     */
    fun setLocTagText(tag: String) {
        val translation: String = localData.getStringForLayoutByKey(tag)
        if (translation.isNotEmpty() && translation != tag) {
            text = translation
        }
    }
}
