/*
 * Sends the OTP request for the login screen and routes the outcome to its attached view. It shows
 * the loader, enqueues the call on RestClient, and always hides the loader before reporting
 * success, a server error or a failure. The caller's field map is passed back with a successful
 * result.
 */
package com.torritix.customer.ui.signup.login

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.SendOtp
import com.torritix.utilities.getApiError
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenter : BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {
    override fun sendOtpApiCall(map: Map<String, String>) {
        view?.showLoader(true)
        // enqueue runs the request off the main thread and delivers one of the two callbacks
        // below.
        RestClient.get().sendOtp(map).enqueue(object : Callback<ApiResponse<SendOtp>> {
            override fun onResponse(
                call: Call<ApiResponse<SendOtp>?>,
                response: Response<ApiResponse<SendOtp>?>?
            ) {
                view?.showLoader(false)
                // An HTTP success can still carry a non-success status code in its body, which is
                // reported with the body's own code and message.
                if (response?.isSuccessful == true) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onApiSuccess(response.body()?.result, map)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // A non-2xx response has no usable body, so the error body text is parsed to
                    // get the code and message.
                    val errorResponse = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(errorResponse.statusCode, errorResponse.msg)
                }
            }

            // Reached when no response arrives, for example on a network error, and the view shows
            // its generic error.
            override fun onFailure(call: Call<ApiResponse<SendOtp>?>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
