/*
 * Holds French weekday abbreviations under the same names as Day, so code can use either set.
 */
package com.torritix.utilities

object DayFrench {
    val SUN = "Dim"
    val MON = "Lun"
    val TUE = "Mar"
    val WED = "Mer"
    val THU = "Jeu"
    val FRI = "Ven"
    val SAT = "Sam"
}
