package com.torritix.utilities.webservices.models

/**
 * One service category (gas, water, freight...). Saved as a JSON list under the SERVICES pref.
 */
data class Service(
    var category_id: Int? = null,
    var name: String? = null,
    var image_url: String? = null,
    var buraq_percentage: Float? = null
)
