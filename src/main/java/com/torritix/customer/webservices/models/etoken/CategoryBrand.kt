package com.torritix.customer.webservices.models.etoken

/**
 * The brand an e-token is for (JSON key "categoryBrand").
 */
data class CategoryBrand(
    var category_brand_id: Int? = null,
    var name: String? = null,
    var image_url: String? = null
)
