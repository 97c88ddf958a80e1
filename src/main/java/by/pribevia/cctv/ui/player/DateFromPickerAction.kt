/*
 * Copies the year, month and day of the fragment's picked date into a shared target Calendar,
 * changing it in place.
 */
package by.pribevia.cctv.ui.player

import java.util.Calendar

import logcat.logcat

class DateFromPickerAction(
    private val targetCalendar: Calendar,
    private val playerFragment: PlayerFragment
) : () -> Unit {
    override fun invoke() {
        // Hour, minute and second are left as they were, so 10:30 on 1 March becomes 10:30 on 5
        // May.
        targetCalendar.set(Calendar.YEAR, playerFragment.dateFromDatePicker.get(Calendar.YEAR))
        targetCalendar.set(Calendar.MONTH, playerFragment.dateFromDatePicker.get(Calendar.MONTH))
        targetCalendar.set(Calendar.DAY_OF_MONTH, playerFragment.dateFromDatePicker.get(Calendar.DAY_OF_MONTH))

        playerFragment.logcat {
            "action was called!!! " + " calendar = ${targetCalendar.time} "
        }
    }
}
