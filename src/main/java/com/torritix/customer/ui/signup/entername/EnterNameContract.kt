/*
 * Declares the view and presenter contract for the name-entry step: the presenter takes multipart
 * parts keyed by field name, and the view receives the resulting AppDetail.
 */
package com.torritix.customer.ui.signup.entername

import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView
import com.torritix.utilities.webservices.models.AppDetail
import okhttp3.RequestBody

class EnterNameContract {
    interface View : BaseView {
        fun onApiSuccess(response: AppDetail?)
    }

    interface Presenter : BasePresenter<View> {
        fun addNameApiCall(map: HashMap<String, RequestBody>)

    }
}
