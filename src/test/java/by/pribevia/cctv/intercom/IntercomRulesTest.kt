/*
 * Checks plain helpers under the intercom screens: server time conversion, list dates, hour-minute
 * text, Russian day counts and the thirty-minute check. One test changes the default time zone;
 * the value read when the test class is constructed is restored after each test.
 */
package by.pribevia.cctv.intercom

import by.pribevia.cctv.AppTest
import by.pribevia.cctv.ui.utils.convertToSimpleTimeFromDate
import by.pribevia.cctv.ui.utils.getTimePickerHhMmText
import by.pribevia.cctv.ui.utils.isLessThanThirtyMinutes
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.setDateIntercomByDateServerFromUtc
import by.pribevia.cctv.ui.utils.setDaysCount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.TimeZone

/** The rules under the intercom screens: timetable times, list dates, visitor code lifetimes. */
class IntercomRulesTest : AppTest() {

    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun serverTimesBecomeTheDevicesDayAndTimetableTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Minsk"))
        // 22:30 UTC plus three hours is 01:30, so the date shown also rolls forward to the next
        // day.
        assertEquals("01:30:00+03:00", convertToSimpleTimeFromDate("2026-12-17 22:30:00"))
        assertEquals("18.12.2026", setDateIntercomByDateServerFromUtc("2026-12-17 22:30:00"))
        // A null server date gives an empty string.
        assertEquals("", setDateIntercomByDateServerFromUtc(null))
        // Hours and minutes are zero-padded to two digits.
        assertEquals("07:05", getTimePickerHhMmText(7, 5))
    }

    @Test
    fun visitorCodeDaysAreCountedInRussian() {
        LocalData.chosenLanguage = "ru"
        val context = RuntimeEnvironment.getApplication()
        // Russian plural forms: 1 and 21 take 'день', 3 takes 'дня', 5 and 12 take 'дней', and
        // zero gives an empty string.
        assertEquals(listOf("", "1 день", "3 дня", "5 дней", "12 дней", "21 день"), listOf(0, 1, 3, 5, 12, 21).map { setDaysCount(context, it) })
    }

    @Test
    fun visitorCodeMustLastHalfAnHour() {
        val soon = Calendar.getInstance().apply { add(Calendar.MINUTE, 29) }
        val later = Calendar.getInstance().apply { add(Calendar.MINUTE, 31) }
        // 29 minutes ahead counts as less than thirty, and 31 does not.
        assertTrue(isLessThanThirtyMinutes(soon))
        assertFalse(isLessThanThirtyMinutes(later))
    }
}
