/*
 * Formats Dates as yyyy-MM-dd or dd/MM/yyyy strings in the default locale, and finds the first and
 * last second of a Date's day by copying it into a default-zone Calendar and resetting the time
 * with the setTime extension.
 */
package br.com.tortavio.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.toYearMonthDayFormat(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(this)

fun Date.toDayMonthYearFormat(): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(this)

/**
 * Milliseconds are carried over from the input, since setTime leaves that field alone.
 */
fun Date.getStartOfDay(): Date {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = this
    calendar.setTime(0, 0, 0)
    return calendar.time
}

fun Date.getEndOfDay(): Date {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = this
    calendar.setTime(23, 59, 59)
    return calendar.time
}

val Date.startOfDay: Date
    @JvmName("startOfDayProperty") get() = getStartOfDay()

val Date.endOfDay: Date
    @JvmName("endOfDayProperty") get() = getEndOfDay()
