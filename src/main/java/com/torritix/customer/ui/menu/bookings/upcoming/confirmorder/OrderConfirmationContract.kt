/*
 * Pairs a presenter that submits an order status with a view that receives that status back on
 * success.
 */
package com.torritix.customer.ui.menu.bookings.upcoming.confirmorder

import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class OrderConfirmationContract {
    interface Presenter : BasePresenter<View> {
        fun confirmOrder(orderId: Long, status: String)
    }

    interface View : BaseView {
        fun onApiSuccess(status: String)
    }
}
