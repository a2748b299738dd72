package com.torritix.customer.webservices.models

/**
 * An emergency contact number.
 */
data class EContact(
    var e_contact_id: Int? = null,
    var name: String? = null,
    var phone_number: String? = null
)
