/*
 * Runs the two coupon requests of the promo code screen and passes their results to the attached
 * view. Both show the loader before the request and hide it on every reply or failure. Both send
 * HTTP errors through getApiError and network failures to apiFailure. They judge success
 * differently: the list call also checks the body's statusCode and result, while the check call
 * accepts any 2xx reply that has a body.
 */
package com.torritix.customer.ui.home.promocodes

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.promocodes.CodeApplyPOJO
import com.torritix.customer.webservices.models.promocodes.PromoCodeResponse
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PromoCodesPresenter : BasePresenterImpl<PromoCodeContract.View>(), PromoCodeContract.Presenter {

    /**
     * Loads the user's coupons and the general ones (POST user/other/coupons).
     */
    override fun requestPromoCodesApiCall() {
        view?.showLoader(true)
        RestClient.get().getPromoCodesList().enqueue(object : Callback<ApiResponse<PromoCodeResponse>> {
            override fun onResponse(
                call: Call<ApiResponse<PromoCodeResponse>>,
                response: Response<ApiResponse<PromoCodeResponse>>
            ) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    // Only a body statusCode of 200 with a result counts as success.
                    val result = response.body()?.result
                    if (response.body()?.statusCode == SUCCESS_CODE && result != null) {
                        view?.onApiSuccess(result)
                    } else {
                        // Reached by a 2xx reply whose code is not SUCCESS_CODE, whose result is
                        // null, or that has no body at all; in the last case both the code and the
                        // message are null.
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // Non-2xx reply: the error body is read as a string and parsed into a code and
                    // a message.
                    val apiError = getApiError(response.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<PromoCodeResponse>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Checks one typed code (POST /user/other/checkCoupons). The reply is not wrapped in
     * ApiResponse; the screen reads its success flag.
     */
    override fun checkPromoCodeApiCall(code: String) {
        view?.showLoader(true)
        RestClient.get().checkCoupenCode(code).enqueue(object : Callback<CodeApplyPOJO> {
            override fun onResponse(call: Call<CodeApplyPOJO>, response: Response<CodeApplyPOJO>) {
                view?.showLoader(false)
                val body = response.body()
                // A 2xx reply without a body also takes the else branch and is read as an error.
                if (response.isSuccessful && body != null) {
                    view?.onApiCheckPromoSuccess(body)
                } else {
                    val apiError = getApiError(response.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // Network or conversion failure: the loader is hidden and the generic failure is
            // shown.
            override fun onFailure(call: Call<CodeApplyPOJO>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
