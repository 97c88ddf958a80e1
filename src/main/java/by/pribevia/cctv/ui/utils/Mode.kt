package by.pribevia.cctv.ui.utils

import android.graphics.BlendMode
import android.graphics.PorterDuff

/**
 * How a colour filter blends, in both the old (PorterDuff) and the Q+ (BlendMode) form.
 */
enum class Mode(val porterDuffMode: PorterDuff.Mode) {
    SRC_ATOP(PorterDuff.Mode.SRC_ATOP);

    val blendMode: BlendMode
        get() = BlendMode.valueOf(name)
}
