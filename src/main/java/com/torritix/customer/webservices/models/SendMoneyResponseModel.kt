package com.torritix.customer.webservices.models

/**
 * Result of a wallet transfer: the amount sent and the sender's balance after it.
 */
data class SendMoneyResponseModel(
    var amount: Double? = null,
    var amount_left: Double? = null
)
