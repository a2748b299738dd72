package com.torritix.customer.webservices.models

/**
 * The user's wallet balance.
 */
data class WalletBalModel(
    var amount: Double? = null
)
