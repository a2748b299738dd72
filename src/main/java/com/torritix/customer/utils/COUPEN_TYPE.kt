/*
 * Holds the two coupon type strings, "Value" and "Percentage".
 */
package com.torritix.customer.utils

object COUPEN_TYPE {
    val VALUE = "Value"
    val PERCENTAGE = "Percentage"
}
