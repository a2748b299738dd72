package com.torritix.customer.webservices.models.etoken

/**
 * E-tokens the user bought: quantity bought, quantity_left unused.
 */
data class PurchasedEToken(
    var organisation_coupon_user_id: Int? = null,
    var quantity: Int? = null,
    var quantity_left: Int? = null,
    var paidPaymentAmount: Double? = null,
    var pendingPaymentAmount: Double? = null,
    var categoryBrand: CategoryBrand? = null,
    var categoryBrandProduct: CategoryBrandProduct? = null
)
