/*
 * Holds the string names of common event types as shared constants.
 */
package com.torritix.utilities

object CommonEventTypes {
    val UPDATE_DATA = "UpdateData"
    /**
     * The string value is "CustHomeMap", which differs from the constant's name.
     */
    val HOME_MAP_DRIVERS = "CustHomeMap"
}
