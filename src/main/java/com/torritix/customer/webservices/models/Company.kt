package com.torritix.customer.webservices.models

/**
 * A water company selling e-tokens. Each *_service day is "1" when it delivers that day.
 */
data class Company(
    var organisation_id: Int? = null,
    var name: String? = null,
    var image_url: String? = null,
    var sunday_service: String? = null,
    var monday_service: String? = null,
    var tuesday_service: String? = null,
    var wednesday_service: String? = null,
    var thursday_service: String? = null,
    var friday_service: String? = null,
    var saturday_service: String? = null
)
