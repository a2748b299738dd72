package com.torritix.customer.webservices.models

/**
 * Driver position for an order, from the socket's order event payload.
 */
data class TrackingModel(
    var type: String? = null,
    var order_id: Int? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var order_status: String? = null,
    // "1" when the driver is on this order now, not finishing a nearby one.
    var my_turn: String? = null
)
