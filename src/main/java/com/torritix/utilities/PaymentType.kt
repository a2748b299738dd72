/*
 * Holds the payment type labels used across the app as shared string constants.
 */
package com.torritix.utilities

object PaymentType {
    val CASH = "Cash"
    val CARD = "Card"
    val E_TOKEN = "eToken"
}
