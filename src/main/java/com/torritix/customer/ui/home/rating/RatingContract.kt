package com.torritix.customer.ui.home.rating

import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView
import java.math.BigInteger

/**
 * Groups the View and Presenter contracts for the rating screen.
 */
class RatingContract {
    interface View : BaseView {
        fun onRatingApiSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun rateServiceApiCall(rating: Int, orderId: BigInteger, comments: String)
    }
}
