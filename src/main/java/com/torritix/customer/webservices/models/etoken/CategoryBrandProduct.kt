package com.torritix.customer.webservices.models.etoken

/**
 * The product (bottle size) an e-token is for (JSON key "categoryBrandProduct").
 */
data class CategoryBrandProduct(
    var category_brand_product_id: Int? = null,
    var name: String? = null
)
