/*
 * Holds one product's name, description, capacity, quantity limits and several price figures, with
 * nearly every field nullable and mutable.
 */
package com.torritix.customer.webservices.models.homeapi

/**
 * As a data class, equality and copy cover every field, including the isSelected flag;
 * max_quantity is the only non-null field and has no default, so every caller must pass it.
 */
data class Product(

    var category_brand_product_id: Int?,
    var name: String?,
    var description: String?,
    var sort_order: Int?,
    var seating_capacity: Int?,
    var minimum_fare: Double?,
    var actual_value: Float?,
    var alpha_price: Float?,
    var price_per_quantity: Float?,
    var price_per_distance: Float?,
    var price_per_hr: Float?,
    var price_per_weight: Float?,
    var buraq_percentage: Float?,
    val image_url: String? = null,
    var isSelected: Boolean? = false,
    var min_quantity: Int?,
    var max_quantity: Int,
)
