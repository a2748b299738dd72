package com.torritix.customer.webservices.models.etokens

/**
 * A purchased e-token the user can pay a booking with. isSelected is set by the screen only.
 */
data class History(
    var organisation_coupon_user_id: Int? = null,
    var quantity: Int? = null,
    var quantity_left: Int? = null,
    var brand: HistoryBrand? = null,
    var isSelected: Boolean? = false
) {
    data class HistoryBrand(
        var category_brand_id: Int? = null,
        var name: String? = null,
        var image_url: String? = null
    )
}
