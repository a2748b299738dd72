package com.torritix.customer.webservices.models.order

/**
 * A booking. order_status holds one of the OrderStatus values.
 */
data class Order(
    var order_id: Int? = null,
    var order_status: String? = null,
    var order_timings: String? = null,
    var pickup_latitude: Double? = null,
    var pickup_longitude: Double? = null,
    var pickup_address: String? = null,
    var dropoff_latitude: Double? = null,
    var dropoff_longitude: Double? = null,
    var dropoff_address: String? = null,
    var payment: Payment? = null,
    var brand: Brand? = null,
    var driver: Driver? = null,
    var timings: Timings? = null,
    var rating: Rating? = null
) {
    /**
     * What was ordered: brand_name is the brand, name the product.
     */
    data class Brand(
        var category_id: Int? = null,
        var category_name: String? = null,
        var category_brand_id: Int? = null,
        var brand_name: String? = null,
        var category_brand_product_id: Int? = null,
        var name: String? = null
    )

    /**
     * The driver who took the order.
     */
    data class Driver(
        var user_detail_id: Int? = null,
        var name: String? = null,
        var phone_number: String? = null,
        var profile_pic_url: String? = null,
        var latitude: Double? = null,
        var longitude: Double? = null
    )
}
