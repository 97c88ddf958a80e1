/*
 * Draws a square bitmap SIZE_DP density-independent pixels on a side, fills a circle in the given
 * colour and centres one white capital letter on it, then wraps the bitmap as a drawable. No state
 * is kept between calls, so each call builds a new bitmap.
 */
package by.pribevia.cctv.ui.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable

/**
 * A round avatar for a user with no picture: the first letter of the name on the user's colour.
 */
object CustomAvatarGenerator {

    private const val SIZE_DP = 48
    private const val DEFAULT_TEXT_SIZE_SP = 20f

    /**
     * color is "#RRGGBB"; a missing or unreadable one gives grey.
     */
    fun avatarImage(context: Context, text: String, textSize: Float = DEFAULT_TEXT_SIZE_SP, color: String?): BitmapDrawable {
        val metrics = context.resources.displayMetrics
        // Converts dp to pixels. For example density 2.0 gives a 96 px bitmap.
        val size = (SIZE_DP * metrics.density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Any exception from parsing falls back to grey instead of failing the whole avatar.
            this.color = try {
                Color.parseColor(color)
            } catch (e: Exception) {
                Color.GRAY
            }
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, background)
        val letter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            // scaledDensity makes the letter follow the user's font scale as well as the screen
            // density.
            this.textSize = textSize * metrics.scaledDensity
            textAlign = Paint.Align.CENTER
        }
        // Surrounding spaces are dropped first. Blank text gives an empty initial, so only the
        // circle is drawn.
        val initial = text.trim().take(1).uppercase()
        // Ascent is negative and descent positive, so subtracting their half-sum lowers the
        // baseline until the glyph's middle sits at the centre. For example ascent −30 and descent
        // 8 put the baseline 11 px below the centre.
        canvas.drawText(initial, size / 2f, size / 2f - (letter.descent() + letter.ascent()) / 2, letter)
        return BitmapDrawable(context.resources, bitmap)
    }
}
