/*
 * Sends the verify-code screen's two requests and hands each reply to the attached view. Each call
 * shows the loader, enqueues the request and hides the loader on every outcome. It then takes one
 * of three paths: success with the body's result, handleApiError with the body's code and message,
 * or handleApiError with the parsed error body. onFailure calls apiFailure instead. Each step
 * reads view with ?., so a view detached before the reply arrives gets nothing.
 */
package com.torritix.customer.ui.signup.verifytop

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.SendOtp
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import com.torritix.utilities.webservices.models.LoginModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpPresenter : BasePresenterImpl<OtpContract.View>(), OtpContract.Presenter {

    /**
     * POST /user/verifyOTP. The client is rebuilt first so the token of the last sendOtp goes
     * with it.
     */
    override fun verifyOtpApiCall(map: Map<String, String>) {
        view?.showLoader(true)
        RestClient.recreate().get().verifyOtp(map).enqueue(object : Callback<ApiResponse<LoginModel>> {
            override fun onResponse(call: Call<ApiResponse<LoginModel>>, response: Response<ApiResponse<LoginModel>>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    // A 2xx reply is only a success when the body's statusCode equals
                    // SUCCESS_CODE. The result is passed on even if it is null, and
                    // onVerifySuccess takes a nullable LoginModel.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onVerifySuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // Non-2xx replies carry their code and message in the error body, which
                    // getApiError parses.
                    val errorResponse = getApiError(response.errorBody()?.string())
                    view?.handleApiError(errorResponse.statusCode, errorResponse.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<LoginModel>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * POST /user/sendOtp again with the login screen's request.
     */
    override fun resendOtpApiCall(map: Map<String, String>) {
        view?.showLoader(true)
        // Unlike verify, this call uses the current client as it is, without recreate().
        RestClient.get().sendOtp(map).enqueue(object : Callback<ApiResponse<SendOtp>> {
            override fun onResponse(call: Call<ApiResponse<SendOtp>>, response: Response<ApiResponse<SendOtp>>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onResendSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    val errorResponse = getApiError(response.errorBody()?.string())
                    view?.handleApiError(errorResponse.statusCode, errorResponse.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<SendOtp>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
