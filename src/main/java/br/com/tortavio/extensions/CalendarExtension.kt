/*
 * Overwrites a Calendar's hour of day, minute and second in place, leaving milliseconds untouched,
 * and returns the same instance so calls can chain.
 */
package br.com.tortavio.extensions

import java.util.Calendar

fun Calendar.setTime(hourOfDay: Int, minutes: Int, seconds: Int): Calendar {
    this[Calendar.HOUR_OF_DAY] = hourOfDay
    this[Calendar.MINUTE] = minutes
    this[Calendar.SECOND] = seconds
    return this
}
