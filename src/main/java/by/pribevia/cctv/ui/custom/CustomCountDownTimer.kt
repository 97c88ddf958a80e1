/*
 * Wraps the platform countdown timer so subclasses only implement tick and finish. Ticks always
 * pass through, but finish runs only while the running flag is still set, and stop() clears that
 * flag before cancelling.
 */
package by.pribevia.cctv.ui.custom

import android.os.CountDownTimer
import logcat.logcat

abstract class CustomCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    abstract fun tick(millisUntilFinished: Long)

    abstract fun finish()

    override fun onTick(millisUntilFinished: Long) {
        tick(millisUntilFinished)
    }

    override fun onFinish() {
        logcat { "onFinish() running = $running" }
        if (running) {
            finish()
        }
    }

    var running = true

    fun stop() {
        running = false
        cancel()
        cancel()
    }
}
