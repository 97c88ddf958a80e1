/*
 * Sorts screenshot files newest first by the date in their EXIF DateTime tag, reading that tag
 * again for both files on every comparison. The date string goes through the same client-format
 * helpers the screenshot list uses for grouping.
 */
package by.pribevia.cctv.ui.screenshots

import androidx.exifinterface.media.ExifInterface

import by.pribevia.cctv.ui.utils.getCalendarByDateClient
import by.pribevia.cctv.ui.utils.setCurrentDateClientByDateExif

import java.io.File
import java.util.Calendar

import kotlin.comparisons.compareValues

// Orders files by their EXIF date, newest first; files without a date count as year 0
class ScreenshotDateComparator : Comparator<File> {

    /**
     * Both null checks use !!, so a null File throws NullPointerException before any EXIF read.
     */
    override fun compare(o1: File?, o2: File?): Int {
        // The first date is read from o2 and the second from o1, so compareValues runs in reverse
        // and larger (newer) dates sort first.
        val exif1 = ExifInterface(o2?.absolutePath!!)
        var dateConverted1 = Calendar.getInstance()
        // clear() zeroes every field before the year is set, so a missing or unparsable date gives
        // the same earliest fallback value each time.
        dateConverted1.clear()
        dateConverted1.set(Calendar.YEAR, 0)

        exif1.run {
            getAttribute(ExifInterface.TAG_DATETIME)?.let { dateTime ->
                try {
                    // A date string with no dot goes through setCurrentDateClientByDateExif before
                    // parsing, and one with a dot is parsed as it is.
                    val tmpDateTimeStr: String = if (!dateTime.contains(".")) {
                        setCurrentDateClientByDateExif(dateTime)
                    } else {
                        dateTime
                    }
                    dateConverted1 = getCalendarByDateClient(tmpDateTimeStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val exif2 = ExifInterface(o1?.absolutePath!!)
        var dateConverted2 = Calendar.getInstance()
        dateConverted2.clear()
        dateConverted2.set(Calendar.YEAR, 0)

        exif2.run {
            getAttribute(ExifInterface.TAG_DATETIME)?.let { dateTime ->
                try {
                    val tmpDateTimeStr: String = if (!dateTime.contains(".")) {
                        setCurrentDateClientByDateExif(dateTime)
                    } else {
                        dateTime
                    }
                    dateConverted2 = getCalendarByDateClient(tmpDateTimeStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Calendar is Comparable by its millisecond time, so this compares the full date and time,
        // not just the day.
        return compareValues(dateConverted1, dateConverted2)
    }
}
