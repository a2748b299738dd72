/*
 * Declares the login screen contracts: the presenter sends the OTP request from a field map, and
 * the view gets the result back with that same map.
 */
package com.torritix.customer.ui.signup.login

import com.torritix.customer.webservices.models.SendOtp
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

/**
 * Login Screen Contracts
 */
class LoginContract {
    interface View : BaseView {
        //Call On Success
        fun onApiSuccess(response: SendOtp?, map: Map<String, String>)
    }

    interface Presenter : BasePresenter<View> {
        fun sendOtpApiCall(map: Map<String, String>)
    }
}
