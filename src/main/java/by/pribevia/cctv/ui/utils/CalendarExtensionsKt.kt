package by.pribevia.cctv.ui.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Date strings of the app. "Server" dates are those of the API (in UTC when they come from it,
 * "...Local" fields hold them in the device's zone), "client" dates are shown to the user and
 * written into screenshots, EXIF dates are the DateTime tag of a JPEG, "full" dates name files and
 * hold no '.', intercom dates are the day fields of the intercom settings.
 */
private const val DATE_SERVER = "yyyy-MM-dd HH:mm:ss"
private const val DATE_CLIENT = "dd.MM.yyyy HH:mm:ss"
private const val DATE_EXIF = "yyyy:MM:dd HH:mm:ss"
private const val DATE_FULL = "yyyy-MM-dd_HH-mm-ss"
private const val DATE_INTERCOM = "dd.MM.yyyy"
private const val ONLY_TIME = "HH:mm:ss"
private const val TIME_CLOCK = "HH:mm"
private const val TIME_WITH_ZONE = "HH:mm:ssXXX"
private const val UTC = "UTC"

/**
 * Mark previews older than this are removed by checkMarksToDelete.
 */
private const val MARK_PREVIEW_LIFETIME_DAYS = 1L

private fun formatter(pattern: String, zone: TimeZone = TimeZone.getDefault()) =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = zone }

private fun format(calendar: Calendar, pattern: String, zone: TimeZone = TimeZone.getDefault()): String =
    formatter(pattern, zone).format(calendar.time)

/**
 * Throws when the text does not hold a date of the pattern.
 */
private fun parse(date: String?, pattern: String, zone: TimeZone = TimeZone.getDefault()): Calendar =
    Calendar.getInstance().apply { time = formatter(pattern, zone).parse(date!!)!! }

private fun Calendar.isSameDay(other: Calendar): Boolean =
    get(Calendar.YEAR) == other.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)

private fun Calendar.dayStamp(): Int = get(Calendar.YEAR) * 1000 + get(Calendar.DAY_OF_YEAR)

// ------------------ server dates ------------------

fun setCalendarByDateServer(date: String?): Calendar = parse(date, DATE_SERVER)

@JvmName("setCalendarByDateServerExt")
fun String?.setCalendarByDateServer(): Calendar = setCalendarByDateServer(this)

fun setCalendarByDateServerFromUTC(date: String?): Calendar = parse(date, DATE_SERVER, TimeZone.getTimeZone(UTC))

@JvmName("setCalendarByDateServerFromUTCExt")
fun String?.setCalendarByDateServerFromUTC(): Calendar = setCalendarByDateServerFromUTC(this)

fun setCalendarServer(calendar: Calendar?): String = format(calendar ?: Calendar.getInstance(), DATE_SERVER)

fun setCalendarServerToUTC(calendar: Calendar): String = format(calendar, DATE_SERVER, TimeZone.getTimeZone(UTC))

@JvmName("setCalendarServerToUTCExt")
fun Calendar.setCalendarServerToUTC(): String = setCalendarServerToUTC(this)

fun Calendar.setCurrentDateAndTimeServer(): String = setCalendarServer(this)

/**
 * The moment as the device's clock shows it, in the server pattern.
 */
fun setCalendarClientFromUTC(calendar: Calendar): String = setCalendarServer(calendar)

/**
 * A local server-pattern date moved so that its fields read as the same moment in UTC.
 */
fun setCalendarByDateClientToUTC(date: String): Calendar = setCalendarByDateServer(date).apply {
    add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(timeInMillis))
}

fun compareDatesServerWithoutTime(first: String?, second: String?): Boolean =
    first != null && second != null && setCalendarByDateServer(first).isSameDay(setCalendarByDateServer(second))

@JvmName("compareDatesServerWithoutTimeExt")
fun String?.compareDatesServerWithoutTime(other: String?): Boolean = compareDatesServerWithoutTime(this, other)

fun compareDatesServerFromUtcWithoutTime(first: String, second: String): Boolean =
    setCalendarByDateServerFromUTC(first).isSameDay(setCalendarByDateServerFromUTC(second))

/**
 * -1 when the day of second comes after the day of first, 0 for the same day, else 1.
 */
fun compareDatesServerWithoutTimeBeforeAfter(first: String, second: String): Int {
    val firstDay = setCalendarByDateServer(first).dayStamp()
    val secondDay = setCalendarByDateServer(second).dayStamp()
    return when {
        secondDay > firstDay -> -1
        secondDay == firstDay -> 0
        else -> 1
    }
}

fun getCurrentTimeByDateServer(date: String): String = format(setCalendarByDateServer(date), TIME_CLOCK)

// ------------------ client and EXIF dates ------------------

fun setCalendar(calendar: Calendar): String = format(calendar, DATE_CLIENT)

@JvmName("setCalendarExt")
fun Calendar.setCalendar(): String = setCalendar(this)

fun getCalendarByDateClient(date: String): Calendar = parse(date, DATE_CLIENT)

@JvmName("getCalendarByDateClientExt")
fun String.getCalendarByDateClient(): Calendar = getCalendarByDateClient(this)

fun compareDatesClientWithoutTime(first: String, second: String): Boolean =
    getCalendarByDateClient(first).isSameDay(getCalendarByDateClient(second))

val calendarExif: String
    get() = format(Calendar.getInstance(), DATE_EXIF)

fun setCurrentDateClientByDateExif(date: String): String = setCalendar(parse(date, DATE_EXIF))

fun setCalendarFull(calendar: Calendar): String = format(calendar, DATE_FULL)

/**
 * True when the date of a mark preview's file name is older than the previews are kept.
 */
fun compareDatesServerForMarkToNeedDeleteImage(dateFromFileName: String): Boolean =
    System.currentTimeMillis() - parse(dateFromFileName, DATE_FULL).timeInMillis >
            TimeUnit.DAYS.toMillis(MARK_PREVIEW_LIFETIME_DAYS)

fun Calendar.compareDatesCalendarWithoutTime(other: Calendar): Boolean = isSameDay(other)

fun isDateOfMonthTheSame(first: Calendar, second: Calendar): Boolean = first.isSameDay(second)

// ------------------ display forms ------------------

fun getOnlyDate(calendar: Calendar): String = format(calendar, DATE_INTERCOM)

fun getOnlyTime(calendar: Calendar): String = format(calendar, ONLY_TIME)

fun Calendar.setCalendarEvent(): String = format(this, DATE_CLIENT)

fun setCurrentDateAndTimeMark(calendar: Calendar): String = format(calendar, DATE_CLIENT)

fun getCurrentTimeClock(calendar: Calendar): String = format(calendar, TIME_CLOCK)

fun isLessThanThirtyMinutes(calendar: Calendar): Boolean =
    calendar.timeInMillis < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30)

/**
 * Milliseconds as "mm:ss", e.g. 65000 as "01:05".
 */
fun UIFormatStringDateMMSS(milliseconds: Long): String {
    val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}

// ------------------ intercom dates ------------------

fun setCurrentDateIntercom(calendar: Calendar): String = format(calendar, DATE_INTERCOM)

fun setCalendarByDateIntercom(date: String): Calendar = parse(date, DATE_INTERCOM)

/**
 * 1 when first is a later day than second, 0 for the same day, -1 before.
 */
fun compareDatesIntercom(first: String, second: String): Int =
    setCalendarByDateIntercom(first).compareTo(setCalendarByDateIntercom(second))

/**
 * A UTC server date as the intercom day of the device's zone; "" when there is none.
 */
fun setDateIntercomByDateServerFromUtc(date: String?): String = try {
    setCurrentDateIntercom(setCalendarByDateServerFromUTC(date))
} catch (e: Exception) {
    ""
}

/**
 * The time of a UTC server date in the device's zone, with its offset: "08:30:00+03:00".
 */
fun convertToSimpleTimeFromDate(date: String): String = try {
    format(setCalendarByDateServerFromUTC(date), TIME_WITH_ZONE)
} catch (e: Exception) {
    ""
}
