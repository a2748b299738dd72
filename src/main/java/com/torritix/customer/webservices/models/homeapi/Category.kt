package com.torritix.customer.webservices.models.homeapi

/**
 * A brand of a service category with its products. isSelected is set by the
 * screens only.
 */
data class Category(
    var category_id: Int? = null,
    var category_brand_id: Int? = null,
    var name: String? = null,
    var image_url: String? = null,
    var buraq_percentage: Float? = null,
    var products: List<Product>? = null,
    var isSelected: Boolean? = false,
)
