/*
 * Formats a Double as text with the given number of decimal places, using the default locale.
 */
package com.pridatro.scribe.internal

fun Double.format(digits: Int): String {
    return String.format("%." + digits + "f", this)
}
