/*
 * Pairs the promo-code screen's view and presenter interfaces: the presenter issues the list
 * request and the code check, and reports each result back through its own view callback.
 */
package com.torritix.customer.ui.home.promocodes

import com.torritix.customer.webservices.models.promocodes.CodeApplyPOJO
import com.torritix.customer.webservices.models.promocodes.PromoCodeResponse
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class PromoCodeContract {
    interface View : BaseView {
        fun onApiSuccess(data: PromoCodeResponse)
        fun onApiCheckPromoSuccess(data: CodeApplyPOJO)
    }

    interface Presenter : BasePresenter<View> {
        fun requestPromoCodesApiCall()
        fun checkPromoCodeApiCall(code : String)
    }
}
