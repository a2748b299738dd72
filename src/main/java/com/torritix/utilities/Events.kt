package com.torritix.utilities

/**
 * Unlike CommonEventTypes, each value here is its constant name in camel case.
 */
object Events {
    val ORDER_EVENT = "OrderEvent"
    val COMMON_EVENT = "CommonEvent"
    /**
     * Emitted with {"order_id"} and an Ack; the server answers with ApiResponse<Order>.
     */
    val CHECK_ORDER_STATUS = "CheckOrderStatus"
}
