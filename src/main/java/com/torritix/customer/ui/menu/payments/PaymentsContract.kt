/*
 * Declares both sides of the payments screen on top of BaseView and BasePresenter: the presenter
 * requests for payment details and for listing, deleting and adding cards, and the view callbacks
 * that receive their possibly null results.
 */
package com.torritix.customer.ui.menu.payments

import com.torritix.customer.webservices.models.CardModel
import com.torritix.customer.webservices.models.paymentdetails.PaymentDetail
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class PaymentsContract {

    interface View : BaseView {

        fun onPaymentDetailsApiSuccess(response: PaymentDetail?)
        fun onGetCardSuccess(response: ArrayList<CardModel>?)
        fun onAddCardSuccess(response: CardModel?)
        fun onDeleteSuccess(response: CardModel?)
    }

    interface Presenter : BasePresenter<View> {

        fun paymentDetail(categoryId: String?, categoryProductId: String?)
        fun getCardList()
        fun deleteCard(id: String)
        fun addUserCard(map: HashMap<String, Any>)
    }
}
