/*
 * Declares the contract for the e-token screen: the presenter starts the token-list and buy
 * requests, and the view receives their success callbacks.
 */
package com.torritix.customer.ui.home.etokens

import com.torritix.customer.webservices.models.etokens.ETokensModel
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class ETokensContract {

    interface View : BaseView {
        fun onApiSuccess(response: ETokensModel?)
        fun onBuyETokenApiSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun eTokensApi(map: Map<String, String>)
        fun buyETokenApi(tokenId: String?)
    }
}
