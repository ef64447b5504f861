package com.elremex.podcast.common.format

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates of feeds and HTTP headers ("Wed, 02 Oct 2002 13:00:00 GMT", also with "+0000") and the
 * texts shown for dates and play times. A formatter is made per call, as SimpleDateFormat is not
 * thread-safe.
 */
object TimeFormatter {
    private const val RFC_822_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz"

    /**
     * Throws ParseException when the text is no such date.
     */
    @JvmStatic
    @Throws(ParseException::class)
    fun parse(text: String): Date = SimpleDateFormat(RFC_822_PATTERN, Locale.US).parse(text)

    /**
     * Null when the text is no such date, for example an ETag.
     */
    @JvmStatic
    fun parseHttpDate(text: String): Date? = try {
        parse(text)
    } catch (e: ParseException) {
        null
    }

    @JvmStatic
    fun getDatePublished(text: String): Date? = parseHttpDate(text)

    /**
     * A publication time in epoch milliseconds as "2018-03-05".
     */
    @JvmStatic
    fun format(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time))

    @JvmStatic
    fun formatDate(time: Long): String = format(time)

    /**
     * A play position or duration in milliseconds as "4:05", or "1:02:03" from one hour on.
     */
    @JvmStatic
    fun format(millis: Int): String {
        val seconds = millis / 1000
        val hours = seconds / 3600
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
    }
}
