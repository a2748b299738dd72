package com.torritix.customer.webservices.models.etokens

/**
 * A brand with its e-token offers.
 */
data class Brand(
    var category_brand_id: Int? = null,
    var category_brand_name: String? = null,
    var image_url: String? = null,
    var etokens_count: Int? = null,
    var etokens: List<Etoken>? = null
)
