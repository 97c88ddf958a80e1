package com.sysanex.aipixmobilesdk.models

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * A server date "yyyy-MM-dd HH:mm:ss" in UTC, in the same format in the device's time zone. A date
 * that does not parse is returned as it is.
 */
fun getLocalDateFromUtcToLocal(date: String): String {
    val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val local = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    return try {
        utc.parse(date)?.let { local.format(it) } ?: date
    } catch (e: Exception) {
        date
    }
}
