/*
 * Timer helpers: a countdown step that reports new minute, second and total values through
 * callbacks, clearing of Glide's disk cache once or every two minutes on background threads, and a
 * two-colored label plus duration text. logicTimer keeps no state, so the caller must pass the
 * current total, minute and second on every call.
 */
package by.pribevia.cctv.ui.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.interfaces.MinuteCallback
import by.pribevia.cctv.ui.interfaces.MinuteChangeCallback
import by.pribevia.cctv.ui.interfaces.SecondCallback
import by.pribevia.cctv.ui.interfaces.SecondChangeCallback
import by.pribevia.cctv.ui.interfaces.TotalCallback
import com.bumptech.glide.Glide
import java.util.Timer
import java.util.TimerTask

/**
 * Advances one second: 1:00 becomes 0:59, 2:10 becomes 2:09, and 0:00 stays 0:00 while total still
 * drops by one. Raw values reach the change callbacks before the zero-padded strings, for example
 * 5 is sent as "05".
 */
fun logicTimer(
    t: Int, m: Int, s: Int,
    totalCallback: TotalCallback,
    minuteCallback: MinuteCallback,
    secondCallback: SecondCallback,
    changeMinuteCallback: MinuteChangeCallback,
    changeSecondCallback: SecondChangeCallback
) {
    var total = t
    var minute = m
    var second = s
    // logic time count down
    if (minute != 0) {
        second = if (second == 0) {
            minute--
            59
        } else {
            second--
            second
        }
    } else if (second == 59 || second != 0) {
        second--
    }

    changeMinuteCallback.onChangeMinute(minute)
    changeSecondCallback.onChangeSecond(second)

    minuteCallback.onMinuteCountDown(
        if (minute < 10) {
            "0$minute"
        } else {
            minute.toString()
        }
    )

    secondCallback.onSecondCountDown(
        if (second < 10) {
            "0$second"
        } else {
            second.toString()
        }
    )

    total--
    totalCallback.onTotalCountDown(total)
}

fun clearCashGlideOnce(context: Context) {
    try {
        // Glide's clearDiskCache must run off the main thread, so it runs on a new thread; the
        // catch only sees errors from starting that thread.
        Thread {
            Glide.get(context).clearDiskCache()
        }.start()
    } catch (e: Exception) {
        e.message
    }
}

fun clearCashGlideTimer(context: Context, timer: Timer?) {
    try {
        // Runs at once and then every 120000 ms with a fixed delay. A null timer schedules
        // nothing, and the IllegalStateException from a cancelled timer is caught.
        timer?.schedule(
            object : TimerTask() {
                override fun run() {
                    Thread {
                        Glide.get(context).clearDiskCache()
                    }.start()
                }
            },
            0, 2 * 60 * 1000
        )
    } catch (e: Exception) {
        e.message
    }
}

/**
 * duration is in seconds. 5400 gives the hour text for 1 and the minute text for 30. 3540 has 59
 * minutes, so hours becomes 1 and only the hour text shows. 86340 is 23 h 59 min, so days becomes
 * 1 and only the day text shows. Each non-empty part ends with a space.
 */
fun getTimerText(duration: Long, timerText: String, color: Int, context: Context): SpannableString {
    //Длительность в секундах
    // Сколько дней (округление вниз)
    var days = (duration / (60 * 60 * 24)).toInt()

    // Сколько часов
    var hours = ((duration % (60 * 60 * 24)) / (60 * 60)).toInt()

    // Сколько минут
    val minutes = ((duration % (60 * 60)) / 60).toInt()

    // 59 минут округляются до часа, 23 часа 59 минут - до дня
    val isHourPlus = minutes == 59
    val isDayPlus = hours == 23 && minutes == 59

    // result of minutes
    val m = if (isHourPlus) {
        hours += 1
        hours
    } else {
        minutes
    }

    // result of hours
    val h = if (isDayPlus) {
        days += 1
        days
    } else {
        hours
    }

    val timerTestDays = if (days == 0) {
        ""
    } else {
        "${setDaysCount(context, days)} "
    }

    val timerTestHours = if (isDayPlus) {
        ""
    } else {
        "${setHoursCount(context, h)} "
    }

    val cleanMinutes = if (isHourPlus) {
        ""
    } else {
        "${setMinutesCount(context, m)} "
    }

    val timeStr = "$timerTestDays" +
            "$timerTestHours" +
            "$cleanMinutes"

    val timerSpannable = SpannableString("$timerText $timeStr")

    // color of label
    timerSpannable.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color._ACAFB8
            )
        ),
        0,
        timerText.length,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )

    // color of time
    timerSpannable.setSpan(
        ForegroundColorSpan(color),
        timerText.length,
        timerSpannable.length,
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
    )

    return timerSpannable
}
