/*
 * Writes each string it receives into the countdown label that HideResultAction later clears, and
 * skips the write if the label is absent.
 */
package by.pribevia.cctv.ui.player

import android.widget.TextView

import by.pribevia.cctv.R

class SecondsTextAction(private val playerFragment: PlayerFragment):  (String) -> Unit {

    override fun invoke(it: String) {
        playerFragment.view!!.findViewById<TextView>(R.id.tvSecondsToHideView)?.let { tvSeconds ->
            tvSeconds.text = it
        }
    }
}
