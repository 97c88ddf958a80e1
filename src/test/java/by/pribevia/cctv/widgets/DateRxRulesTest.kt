/*
 * Sets the default time zone to Europe/Minsk for each test and checks the ui/utils date helpers
 * against fixed strings, followed by the Rx threading helper. The date tests cover three string
 * forms: server "yyyy-MM-dd HH:mm:ss", client "dd.MM.yyyy HH:mm:ss" and intercom "dd.MM.yyyy".
 * They also cover shifts between local time and UTC, and every expected value follows from Minsk
 * being UTC+3 on the dates used.
 */
package by.pribevia.cctv.widgets

import android.os.Looper
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.ui.utils.UIFormatStringDateMMSS
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.compareDatesClientWithoutTime
import by.pribevia.cctv.ui.utils.compareDatesIntercom
import by.pribevia.cctv.ui.utils.compareDatesServerFromUtcWithoutTime
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTimeBeforeAfter
import by.pribevia.cctv.ui.utils.convertToSimpleTimeFromDate
import by.pribevia.cctv.ui.utils.getCalendarByDateClient
import by.pribevia.cctv.ui.utils.setCalendar
import by.pribevia.cctv.ui.utils.setCalendarByDateClientToUTC
import by.pribevia.cctv.ui.utils.setCalendarByDateIntercom
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setCalendarByDateServerFromUTC
import by.pribevia.cctv.ui.utils.setCalendarFull
import by.pribevia.cctv.ui.utils.setCalendarServer
import by.pribevia.cctv.ui.utils.setCalendarServerToUTC
import by.pribevia.cctv.ui.utils.setCurrentDateClientByDateExif
import by.pribevia.cctv.ui.utils.setCurrentDateIntercom
import by.pribevia.cctv.ui.utils.setDateIntercomByDateServerFromUtc
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The date and Rx helpers of ui/utils that the screens and widgets rest on; the device is in Minsk (UTC+3). */
class DateRxRulesTest : AppTest() {
    /**
     * Captures the JVM default zone as each test instance is built, before inMinsk replaces it.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun inMinsk() = TimeZone.setDefault(TimeZone.getTimeZone("Europe/Minsk"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun serverDatesAndTheirUtcForms() {
        val local = setCalendarByDateServer("2026-03-05 08:30:00")
        assertEquals("2026-03-05 08:30:00", setCalendarServer(local))
        // Local 08:30 minus three hours gives 05:30 UTC, while the plain server form round-trips
        // unchanged.
        assertEquals("2026-03-05 05:30:00", setCalendarServerToUTC(local))
        // A UTC date late in the evening is the next day here.
        assertEquals("2026-03-06 01:30:00", setCalendarServer(setCalendarByDateServerFromUTC("2026-03-05 22:30:00")))
        // Takes a string in server form here and moves it three hours back, as
        // setCalendarServerToUTC does.
        assertEquals("2026-03-05 05:30:00", setCalendarServer(setCalendarByDateClientToUTC("2026-03-05 08:30:00")))
    }

    @Test
    fun clientExifFileAndIntercomForms() {
        val local = setCalendarByDateServer("2026-03-05 08:30:00")
        assertEquals("05.03.2026 08:30:00", setCalendar(local))
        // Parsing the client form gives a calendar equal to the one parsed from the server form,
        // to the second.
        assertEquals(local, getCalendarByDateClient("05.03.2026 08:30:00"))
        // EXIF dates use colons in the date part as well; they come out in client form.
        assertEquals("05.03.2026 08:30:00", setCurrentDateClientByDateExif("2026:03:05 08:30:00"))
        // Only one thing is checked about the full form: that it contains no dot.
        assertFalse('.' in setCalendarFull(local))
        assertEquals("05.03.2026", setCurrentDateIntercom(local))
        // 22:30 UTC is 01:30 on 6 March in Minsk, so the intercom date moves to the next day. A
        // null input gives an empty string.
        assertEquals("06.03.2026", setDateIntercomByDateServerFromUtc("2026-03-05 22:30:00"))
        assertEquals("", setDateIntercomByDateServerFromUtc(null))
        // 05:30 is read as UTC and printed as local time with its offset: 08:30:00+03:00.
        assertEquals("08:30:00+03:00", convertToSimpleTimeFromDate("2026-03-05 05:30:00"))
        // 65,000 ms is 1 minute and 5 seconds, which gives "01:05".
        assertEquals("01:05", UIFormatStringDateMMSS(65_000))
    }

    @Test
    fun dayComparisons() {
        assertTrue(compareDatesServerWithoutTime("2026-03-05 00:10:00", "2026-03-05 23:50:00"))
        // Twenty minutes apart across midnight is a different day. A null date never matches.
        assertFalse(compareDatesServerWithoutTime("2026-03-05 23:50:00", "2026-03-06 00:10:00"))
        assertFalse(compareDatesServerWithoutTime(null, "2026-03-05 00:10:00"))
        // The first date, read as UTC, becomes 01:30 on 6 March locally, the same day as the
        // second.
        assertTrue(compareDatesServerFromUtcWithoutTime("2026-03-05 22:30:00", "2026-03-06 10:00:00"))
        assertEquals(-1, compareDatesServerWithoutTimeBeforeAfter("2026-03-05 23:50:00", "2026-03-06 00:10:00"))
        // Only the day counts: the second time is earlier, yet the result is 0.
        assertEquals(0, compareDatesServerWithoutTimeBeforeAfter("2026-03-05 23:50:00", "2026-03-05 00:10:00"))
        assertEquals(1, compareDatesServerWithoutTimeBeforeAfter("2026-12-31 10:00:00", "2025-12-31 10:00:00"))
        assertTrue(compareDatesClientWithoutTime("05.03.2026 00:10:00", "05.03.2026 23:50:00"))
        // Intercom dates compare across month and year boundaries, not as text: "01.02.2026" is
        // later than "31.01.2026".
        assertEquals(1, compareDatesIntercom("01.02.2026", "31.01.2026"))
        assertEquals(0, compareDatesIntercom("31.01.2026", "31.01.2026"))
        assertEquals(-1, compareDatesIntercom("31.01.2025", "01.02.2026"))
        // An intercom date parses to local midnight of that day.
        assertEquals(setCalendarByDateServer("2026-01-31 00:00:00"), setCalendarByDateIntercom("31.01.2026"))
    }

    @Test
    fun requestsRunInTheBackgroundAndAnswerOnTheMainThread() {
        // Holds the thread the callable ran on, then the thread that received the value.
        val threads = mutableListOf<Thread>()
        val holder = CompositeDisposable()
        Observable.fromCallable { Thread.currentThread() }.subsIoObsMain()
            .subscribe { threads += it; threads += Thread.currentThread() }.addTo(holder)
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5)
        // Robolectric's main looper runs posted work only when idled, so it is idled until the
        // observer has run, for at most five seconds.
        while (threads.isEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(Looper.getMainLooper().thread, threads[0])
        assertEquals(Looper.getMainLooper().thread, threads[1])
        assertEquals(1, holder.size())
    }
}
