/*
 * Holds the numeric category ids as Int constants.
 */
package com.torritix.utilities

object CategoryId {
    val GAS = 1
    val MINERAL_WATER = 2
    val WATER_TANKER = 3
    val FREIGHT = 4
    val TOW = 5
    /**
     * Takes the value 7, not 6; no constant here holds 6.
     */
    val FREIGHT_2 = 7
}
