package com.torritix.utilities

/**
 * Values of "type" in an Events.ORDER_EVENT payload. A type named like an OrderStatus has the
 * same text.
 */
object OrderEventType {
    /** Payload "order": [Order] just completed. */
    const val SERVICE_COMPLETE = OrderStatus.SERVICE_COMPLETE
    /** Payload is a TrackingModel: the driver's position and the order status. */
    const val CURRENT_ORDERS = "CurrentOrders"
    /** Payload "order": [Order] waiting for the customer to confirm an e-token delivery. */
    const val CUSTOMER_CONFIRMATION_PENDING_ETOKEN = OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN
    /** Payload "order": [Order] now on the way. */
    const val ONGOING = OrderStatus.ONGOING
    /** The driver rated the finished order. */
    const val DRIVER_RATED_SERVICE = "DriverRatedService"
}
