package com.torritix.customer.ui.menu.bookings

import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

import java.util.ArrayList
import java.util.HashMap

class BookingContract {

    /**
     * The view is taken as a plain BaseView, as the booking detail screen attaches itself that
     * way; the replies reach it only when it is a BookingContract.View.
     */
    interface Presenter : BasePresenter<BaseView> {
        /**
         * type is the history kind the server pages through: PAST or UPCOMING.
         */
        fun getBookingsHistory(skip: Int, take: Int, type: Int)
        fun getOrderDetails(orderId: Long)
        /**
         * params holds order_id and cancel_reason.
         */
        fun requestCancelApiCall(params: HashMap<String, String>)
    }

    interface View : BaseView {
        /**
         * One page of orders; an empty list when the server has no more.
         */
        fun onApiSuccess(listBookings: ArrayList<Order>)
        fun onOrderDetailsSuccess(response: Order?)
        fun onCancelApiSuccess()
    }
}
