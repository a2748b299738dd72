package com.torritix.customer.webservices.models.etokens

/**
 * One e-token offer of a brand.
 */
data class Etoken(
    var organisation_coupon_id: Int? = null,
    var category_brand_product_name: String? = null,
    var quantity: Int? = null,
    var price: Float? = null
)
