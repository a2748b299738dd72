package com.torritix.customer.ui.signup.verifytop

import com.torritix.customer.webservices.models.SendOtp
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView
import com.torritix.utilities.webservices.models.LoginModel

/**
 * Verify Code Screen Contracts
 */
class OtpContract {
    interface View : BaseView {
        //Call On the code verified
        fun onVerifySuccess(response: LoginModel?)

        //Call On a new code sent
        fun onResendSuccess(response: SendOtp?)
    }

    interface Presenter : BasePresenter<View> {
        fun verifyOtpApiCall(map: Map<String, String>)

        fun resendOtpApiCall(map: Map<String, String>)
    }
}
