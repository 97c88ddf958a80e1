/*
 * Copies hour, minute and second from the three NumberPickers into a target Calendar in place; the
 * date is untouched, which complements DateFromPickerAction.
 */
package by.pribevia.cctv.ui.player

import android.widget.NumberPicker

import by.pribevia.cctv.R

import java.util.Calendar

import logcat.logcat

class TimePickerAction(
    private val targetCalendar: Calendar,
    private val playerFragment: PlayerFragment,
) : () -> Unit {
    override fun invoke() {
        // HOUR_OF_DAY uses the 24-hour clock, so pickers set to 14, 5 and 30 give 14:05:30;
        // milliseconds keep their old value.
        targetCalendar.set(
            Calendar.HOUR_OF_DAY,
            playerFragment.view!!.findViewById<NumberPicker>(R.id.time_hh).value
        )
        targetCalendar.set(
            Calendar.MINUTE,
            playerFragment.view!!.findViewById<NumberPicker>(R.id.time_mm).value
        )
        targetCalendar.set(
            Calendar.SECOND,
            playerFragment.view!!.findViewById<NumberPicker>(R.id.time_ss).value
        )
        playerFragment.logcat {
            "action was called!!!"
        }
    }
}
