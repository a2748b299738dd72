/*
 * Pairs the support screen's callback for the fetched service list with the presenter call that
 * starts the fetch, on top of the shared base view and presenter.
 */
package com.torritix.customer.ui.home.support

import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView
import com.torritix.utilities.webservices.models.Service

@Suppress("UNUSED_PARAMETER")
class SupportContract{

    interface View : BaseView {
        fun onSupportListApiSuccess(response: List<Service>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getSupportList()
    }

}
