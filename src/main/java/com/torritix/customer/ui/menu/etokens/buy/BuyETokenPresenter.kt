/*
 * Drives the e-token purchase screen's two network requests: loading the list of tokens on offer
 * and buying one, each sent with a parameter map built by the caller. Both calls show the view's
 * loader before enqueueing and hide it first thing in every callback. Each call then ends in one
 * of three outcomes: a success callback, handleApiError with a status code and message, or
 * apiFailure. Every view call goes through a nullable reference, so it is skipped whenever no view
 * is attached.
 */
package com.torritix.customer.ui.menu.etokens.buy

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.etoken.ETokensModel
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyETokenPresenter : BasePresenterImpl<BuyEtokenContract.View>(),
    BuyEtokenContract.Presenter {

    override fun getETokensApiCall(map: HashMap<String, String>) {
        view?.showLoader(true)
        RestClient.get().eTokensList(map)
            .enqueue(object : Callback<ApiResponse<ETokensModel>> {
                override fun onResponse(
                    call: Call<ApiResponse<ETokensModel>>,
                    response: Response<ApiResponse<ETokensModel>>?
                ) {
                    view?.showLoader(false)
                    if (response != null && response.isSuccessful) {
                        // A 2xx HTTP status is not enough on its own: the body's statusCode must
                        // also equal SUCCESS_CODE. Otherwise the server's own code and msg are
                        // passed on, and a null body gives null for both.
                        if (response.body()?.statusCode == SUCCESS_CODE) {
                            view?.onETokenApiSuccess(response.body()?.result)
                        } else {
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    } else {
                        // For non-2xx replies, getApiError parses the raw error body into a code
                        // and message. A null response gives a null error string here.
                        val error = response?.errorBody()?.string()
                        val apiError = getApiError(error)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }
                }

                // This is reached on transport or conversion failures, where there is no server
                // code, so the view only gets the generic apiFailure.
                override fun onFailure(call: Call<ApiResponse<ETokensModel>>, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }

            })
    }

    override fun buyEtokenApiCall(map: HashMap<String, String>) {
        view?.showLoader(true)
        RestClient.get().purchaseEToken(map)
            .enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(
                    call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>?
                ) {
                    view?.showLoader(false)
                    if (response != null && response.isSuccessful) {
                        if (response.body()?.statusCode == SUCCESS_CODE) {
                            // A purchase reply carries no payload, so success only notifies the
                            // view and passes no data.
                            view?.onETokenBuyApiSuccess()
                        } else {
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    } else {
                        val error = response?.errorBody()?.string()
                        val apiError = getApiError(error)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }

            })
    }
}
