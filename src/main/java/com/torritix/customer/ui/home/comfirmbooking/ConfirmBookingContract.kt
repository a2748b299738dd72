package com.torritix.customer.ui.home.comfirmbooking

import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

/**
 * Pairs the confirm-booking screen with its presenter, which sends the service request.
 */
class ConfirmBookingContract {
    interface View : BaseView {
        /**
         * The order the server made for the request.
         */
        fun onApiSuccess(response: Order?)
    }

    interface Presenter : BasePresenter<View> {
        fun requestServiceApiCall(serviceRequest: ServiceRequestModel)
    }
}
