/*
 * Declares the contract for cancelling a processing request: the presenter sends a cancel map, and
 * the view learns of success or of an order-specific error.
 */
package com.torritix.customer.ui.home.processingrequest

import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

import java.util.HashMap

class ProcessingRequestContract {
    interface View : BaseView {
        fun onApiSuccess()

        fun handleOrderError(result: Order)
    }

    interface Presenter : BasePresenter<View> {
        fun requestCancelApiCall(map: HashMap<String, String>)

    }
}
