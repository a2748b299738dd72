/*
 * Pairs the emergency-contacts view and presenter: the presenter's getContactsList hands its
 * result to the view's onApiSuccess, which may receive null.
 */
package com.torritix.driver.ui.home.emergencyContacts

import com.torritix.customer.webservices.models.EContact
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class EContactsContract {
    interface View : BaseView {
        fun onApiSuccess(response: List<EContact>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getContactsList()
    }
}
