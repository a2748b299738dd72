package com.torritix.stubs.backend;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the order status strings
 * and socket event types, the same texts as the app's com.torritix.utilities.OrderStatus and
 * OrderEventType (this code is compiled without the app, so they are repeated here).
 */
final class Status {

    private Status() {
    }

    static final String SEARCHING = "Searching";
    static final String CONFIRMED = "Confirmed";
    static final String ONGOING = "Ongoing";
    static final String REACHED = "Reached";
    static final String SERVICE_COMPLETE = "SerComplete";
    static final String DRIVER_CANCELLED = "DriverCancel";
    static final String CUSTOMER_CANCEL = "CustCancel";
    static final String SCHEDULED = "Scheduled";
    static final String DRIVER_PENDING = "DPending";
    static final String DRIVER_APPROVED = "DApproved";
    static final String CUSTOMER_CONFIRMATION_PENDING_ETOKEN = "CustConfirmPendingEToken";
    static final String CUSTOMER_CONFIRM_ETOKEN = "CustConfirmEToken";
    static final String C_TIMEOUT_ETOKEN = "CTimeoutEToken";

    /** Event types of the "OrderEvent" socket event. */
    static final String EVENT_START_ORDERS = "StartOrders";
    static final String EVENT_CURRENT_ORDERS = "CurrentOrders";
    static final String EVENT_DRIVER_RATED_SERVICE = "DriverRatedService";

    /** Orders that are over: the "past" bookings. */
    static final Set<String> FINISHED = new HashSet<>(Arrays.asList(
            SERVICE_COMPLETE, CUSTOMER_CONFIRM_ETOKEN, DRIVER_CANCELLED, CUSTOMER_CANCEL, C_TIMEOUT_ETOKEN));

    /** Orders in progress now (the Ongoing list): not finished and not waiting for a later time. */
    static final Set<String> IN_PROGRESS = new HashSet<>(Arrays.asList(
            SEARCHING, CONFIRMED, ONGOING, REACHED, CUSTOMER_CONFIRMATION_PENDING_ETOKEN));

    /** Orders a customer may still cancel (no driver on the way yet). */
    static final Set<String> CUSTOMER_CANCELLABLE = new HashSet<>(Arrays.asList(
            SEARCHING, SCHEDULED, DRIVER_PENDING, DRIVER_APPROVED, CONFIRMED));

    /** Orders a driver holds (assigned and not finished). */
    static final Set<String> WITH_DRIVER = new HashSet<>(Arrays.asList(
            CONFIRMED, ONGOING, REACHED, DRIVER_PENDING, DRIVER_APPROVED, CUSTOMER_CONFIRMATION_PENDING_ETOKEN));
}
