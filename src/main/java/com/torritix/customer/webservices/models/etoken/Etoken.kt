package com.torritix.customer.webservices.models.etoken

/**
 * An e-token offer of a company: quantity tokens for price.
 */
data class Etoken(
    var organisation_coupon_id: Int? = null,
    var price: Float? = null,
    var quantity: Int? = null,
    var categoryBrand: CategoryBrand? = null,
    var categoryBrandProduct: CategoryBrandProduct? = null
)
