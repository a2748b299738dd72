/*
 * Pairs the buy screen's presenter, which sends the list and purchase requests, with the view
 * callbacks that receive their results. Loader and error callbacks come from BaseView.
 */
package com.torritix.customer.ui.menu.etokens.buy

import com.torritix.customer.webservices.models.etoken.ETokensModel
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

import java.util.HashMap

class BuyEtokenContract {

    interface Presenter : BasePresenter<View> {
        fun getETokensApiCall(map : HashMap<String, String>)
        fun buyEtokenApiCall(map : HashMap<String, String>)
    }

    interface View : BaseView {
        fun onETokenApiSuccess(eTokensModel: ETokensModel?)
        fun onETokenBuyApiSuccess()
    }
}
