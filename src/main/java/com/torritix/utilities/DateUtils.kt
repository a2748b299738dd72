package com.torritix.utilities

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Times from and to the server are UTC text in this pattern.
 */
private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"

object DateUtils {
    /**
     * A server (UTC) time as local time for the bookings screens, e.g. "05 Mar 2024, 02:30 PM";
     * "" when the text can't be read.
     */
    fun getFormattedTimeForBooking(utcTime: String): String {
        return try {
            val input = SimpleDateFormat(SERVER_PATTERN, Locale.ENGLISH)
            input.timeZone = TimeZone.getTimeZone("UTC")
            val output = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH)
            output.timeZone = TimeZone.getDefault()
            output.format(input.parse(utcTime)!!)
        } catch (e: Exception) {
            ""
        }
    }
}

/**
 * The current time as server text in UTC.
 */
fun getCurrentDateStringUtc(): String {
    val format = SimpleDateFormat(SERVER_PATTERN, Locale.ENGLISH)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date())
}

/**
 * date in the given pattern, in the device's zone.
 */
fun getFormatFromDate(date: Date, pattern: String): String =
    SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
