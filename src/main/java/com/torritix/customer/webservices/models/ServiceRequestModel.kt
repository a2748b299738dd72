package com.torritix.customer.webservices.models

/**
 * The booking being put together across the home screens, then sent with Request.
 * Charges are in currency units; distance in metres; order_timings is UTC "yyyy-MM-dd HH:mm:ss".
 */
data class ServiceRequestModel(
    var category_id: Int? = null,
    var category_brand_id: Int? = null,
    var category_brand_product_id: Int? = null,
    // 0 means "other": the quantity is typed by the user.
    var product_quantity: Int? = null,
    var productName: String? = null,
    var brandName: String? = null,
    var price_per_item: Float = 0f,
    var final_charge: Double? = null,
    var afterPromoFinalCharge: Double? = null,
    var min_fare: Double? = null,
    var promoApplied: Boolean = false,
    var coupenId: String? = null,
    var payment_type: String? = null,
    var card_id: String? = null,
    var organisation_coupon_user_id: Int? = null,
    var distance: Int = 50000,
    var order_distance: Float? = null,
    // Estimated trip time in hours, priced with price_per_hr.
    var eta: Double? = null,
    var order_timings: String = "",
    var order_timings_text: String? = null,
    // BOOK_NOW or SCHEDULE.
    var future: String = BOOK_NOW,
    var pickup_latitude: Double? = null,
    var pickup_longitude: Double? = null,
    var pickup_address: String? = null,
    var dropoff_latitude: Double? = null,
    var dropoff_longitude: Double? = null,
    var dropoff_address: String? = null,
    var isCurrentLocation: Boolean? = null,
    // Paths of the photos attached to a freight or tow order.
    var images: ArrayList<String> = arrayListOf(),
    var product_weight: Int = 0,
    var material_details: String? = null,
    var details: String? = null
) {
    companion object {
        const val BOOK_NOW = "0"
        const val SCHEDULE = "1"
    }
}
