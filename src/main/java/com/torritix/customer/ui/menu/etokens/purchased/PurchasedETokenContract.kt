/*
 * Pairs a view that receives the purchased e-token list with a presenter that requests it from a
 * parameter map, both built on the shared base view and presenter interfaces.
 */
package com.torritix.customer.ui.menu.etokens.purchased

import com.torritix.customer.webservices.models.etoken.PurchasedEToken
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class PurchasedETokenContract {
    interface View : BaseView {
        //api response
        fun onPurchasedETokensApiSuccess(purchasedETokensList: ArrayList<PurchasedEToken>?)
    }

    interface Presenter : BasePresenter<View> {
        fun purchasedETokenListApi(map: HashMap<String, String>)
    }
}
