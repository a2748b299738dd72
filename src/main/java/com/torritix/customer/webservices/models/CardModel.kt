package com.torritix.customer.webservices.models

/**
 * A saved card. isSelected is set by the payments screen only, never by the server.
 */
data class CardModel(
    var card_id: String? = null,
    var last4: String? = null,
    var card_holder_name: String? = null,
    var exp_month: String? = null,
    var exp_year: String? = null,
    var isSelected: Boolean? = false
)
