/*
 * Dismisses the download result panel and resets what it showed: the circular progress goes back
 * to zero and the countdown text, which SecondsTextAction fills, is emptied.
 */
package by.pribevia.cctv.ui.player

import android.widget.LinearLayout
import android.widget.TextView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.isGone

import com.mikhaellopez.circularprogressbar.CircularProgressBar

class HideResultAction(private val playerFragment: PlayerFragment) : () -> Unit {

    override fun invoke() {
        playerFragment.view!!.findViewById<LinearLayout>(R.id.frDownloadResult)
            ?.isGone(true)
        playerFragment.view!!.findViewById<CircularProgressBar>(R.id.circularProgressBar)
            .progress = 0f
        // Clearing the text keeps an old countdown from showing when the panel is next made
        // visible.
        playerFragment.view!!.findViewById<TextView>(R.id.tvSecondsToHideView)
            ?.let { tvSeconds ->
                tvSeconds.text = ""
            }
    }
}
