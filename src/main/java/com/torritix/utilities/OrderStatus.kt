package com.torritix.utilities

/**
 * Values of Order.order_status as the server sends them. DRIVER_CANCELLED and START_ORDERS also
 * arrive as the "type" of an Events.ORDER_EVENT payload, as do the statuses that
 * OrderEventType repeats (same text in both).
 */
object OrderStatus {
    /** Request sent, waiting for a driver to accept. */
    const val SEARCHING = "Searching"
    /** A driver accepted. */
    const val CONFIRMED = "Confirmed"
    /** The driver is on the way. */
    const val ONGOING = "Ongoing"
    /** The driver is at the drop-off point. */
    const val REACHED = "Reached"
    const val SERVICE_COMPLETE = "SerComplete"
    const val DRIVER_CANCELLED = "DriverCancel"
    const val CUSTOMER_CANCEL = "CustCancel"
    /** Booked for later, no driver yet. */
    const val SCHEDULED = "Scheduled"
    /** Booked for later, waiting for the assigned driver to approve. */
    const val DRIVER_PENDING = "DPending"
    /** Booked for later, approved by the driver. */
    const val DRIVER_APPROVED = "DApproved"
    /** E-token delivery done by the driver, waiting for the customer to confirm it. */
    const val CUSTOMER_CONFIRMATION_PENDING_ETOKEN = "CustConfirmPendingEToken"
    /** E-token delivery confirmed by the customer. */
    const val CUSTOMER_CONFIRM_ETOKEN = "CustConfirmEToken"
    /** The customer did not confirm an e-token delivery in time. */
    const val C_TIMEOUT_ETOKEN = "CTimeoutEToken"
    /** Event type: the driver started the order; the payload carries the track so far. */
    const val START_ORDERS = "StartOrders"
}
