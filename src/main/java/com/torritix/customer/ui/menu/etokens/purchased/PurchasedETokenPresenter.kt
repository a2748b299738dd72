/*
 * Requests the purchased e-token list with a map of request parameters and reports the list, or an
 * error, to the attached view, hiding the loader first in every callback.
 */
package com.torritix.customer.ui.menu.etokens.purchased

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.etoken.PurchasedEToken
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchasedETokenPresenter : BasePresenterImpl<PurchasedETokenContract.View>(), PurchasedETokenContract.Presenter {

    override fun purchasedETokenListApi(map: HashMap<String, String>) {
        view?.showLoader(true)
        RestClient.get().purchaseETokenList(map).enqueue(object : Callback<ApiResponse<ArrayList<PurchasedEToken>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<PurchasedEToken>>>?, response: Response<ApiResponse<ArrayList<PurchasedEToken>>>?) {
                view?.showLoader(false)
                // Success needs both an HTTP 2xx reply and a body status code equal to
                // SUCCESS_CODE, and the result passed on may still be null.
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onPurchasedETokensApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // For non-2xx replies the error body text is turned into a code and message by
                    // getApiError, and a null response also reaches this branch.
                    val errRes = response?.errorBody()?.string()
                    val apiError = getApiError(errRes)
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // Transport failures carry no status, so the view only gets the generic apiFailure
            // call.
            override fun onFailure(call: Call<ApiResponse<ArrayList<PurchasedEToken>>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }

        })
    }
}
