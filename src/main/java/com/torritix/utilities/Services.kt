/*
 * Groups service identifiers as string constants; most use lowercase snake case, but E_WORKSHOP is
 * uppercase and TAXI's value differs from its name.
 */
package com.torritix.utilities

object Services {

    val TOW = "tow"
    val GAS = "gas"
    val DRINKING_WATER = "drinking_water"
    val WATER_TANKER = "water_tanker"
    val FREIGHT = "freight"
    val FIRE_BRIGADE = "fire_brigade"
    val AMBULANCE = "ambulance"
    val E_WORKSHOP = "E_WORKSHOP"
    val TAXI = "Car Booking"

}
