/*
 * Runs one process-wide six-second countdown: once a second the whole seconds left go to
 * actionTick, and actionFinish runs when time is up, so both callbacks should be set before
 * startTimer is called.
 */
package by.pribevia.cctv.ui.player

import android.os.CountDownTimer
import logcat.LogPriority
import logcat.logcat

object TimerCountDown {

    var actionTick:((String) -> Unit) = {}

    var actionFinish: (() -> Unit) = {}

    /**
     * Milliseconds; it sets the countdown length and is the divisor in the progress log line.
     */
    val totalTime = 6000

    private var timer: CountDownTimer? = null

    /**
     * Each call cancels any running timer and starts a new one, which reports through the shared
     * actionTick and actionFinish.
     */
    fun startTimer() {
        timer?.cancel()
        timer = object : CountDownTimer(totalTime.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // Integer division floors the value, so 5400 ms left is reported as "5".
                    actionTick(
                        (millisUntilFinished / 1000).toString()
                    )
                    logcat(LogPriority.DEBUG) {
                        "millisUntilFinished = $millisUntilFinished"
                    }
                    logcat(LogPriority.DEBUG) {
                        "millisUntilFinished / totalTime = ${millisUntilFinished / totalTime.toFloat()}"
                    }
                    logcat(LogPriority.DEBUG) {
                        "****"
                    }
                }catch (e: java.lang.Exception){
                    e.printStackTrace()
                }

            }
            override fun onFinish() {
               actionFinish()
            }
        }.start()
    }

}
