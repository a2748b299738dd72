/*
 * Pairs the contact screen's view callbacks with the presenter's two requests: sending a message
 * and loading the support email and phone.
 */
package com.torritix.customer.ui.menu.contactUs

import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class ContactUsContract {
    interface View : BaseView {
        fun onApiSuccess()
        fun onApiSuccess(email: String, phone: String)
    }

    interface Presenter : BasePresenter<View> {
        fun sendMsg(msg: String)
        fun getSettingData()
    }
}
