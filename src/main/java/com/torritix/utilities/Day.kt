/*
 * Holds three-letter English weekday abbreviations as string constants, starting from Sunday.
 */
package com.torritix.utilities

object Day {
    val SUN = "Sun"
    val MON = "Mon"
    val TUE = "Tue"
    val WED = "Wed"
    val THU = "Thu"
    val FRI = "Fri"
    val SAT = "Sat"
}
