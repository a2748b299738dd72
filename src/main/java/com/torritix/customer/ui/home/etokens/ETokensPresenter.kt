/*
 * Runs the two e-token network requests and turns each outcome into one view callback. Each call
 * shows the loader, enqueues an asynchronous Retrofit request, and hides the loader in every
 * callback path before reporting. Success needs both an HTTP 2xx status and a body statusCode
 * equal to SUCCESS_CODE. Any other reply goes to handleApiError, and a transport failure goes to
 * apiFailure. The view is read with ?. when the callback runs, so a view detached before the reply
 * gets no calls.
 */
package com.torritix.customer.ui.home.etokens

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.etokens.ETokensModel
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ETokensPresenter : BasePresenterImpl<ETokensContract.View>(), ETokensContract.Presenter {

    override fun eTokensApi(map: Map<String, String>) {
        view?.showLoader(true)
        RestClient.get()
            .eTokens(map)
            .enqueue(object : Callback<ApiResponse<ETokensModel>> {
                override fun onResponse(
                    call: Call<ApiResponse<ETokensModel>>?,
                    response: Response<ApiResponse<ETokensModel>>?
                ) {
                    // Hidden before branching so every response outcome ends the loading state.
                    view?.showLoader(false)

                    // A null response or a non-2xx status falls to the else branch; a 2xx with a
                    // different statusCode reports the body's own code and msg.
                    if (response != null && response.isSuccessful) {
                        //success
                        if (response.body()?.statusCode == SUCCESS_CODE) {
                            view?.onApiSuccess(response.body()?.result)
                        } else {
                            //handle error
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    } else {
                        //handle error
                        var errorResponseText: String? = null
                        if (response != null && response.errorBody() != null) {
                            // The raw error body text is read here so getApiError can take a
                            // status code and message from it; with no error body it receives
                            // null.
                            errorResponseText = response.errorBody()?.string()
                        }
                        val apiError = getApiError(errorResponseText)
                        //handle error
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }
                }

                // Reached on network or conversion errors, where no HTTP response exists.
                override fun onFailure(call: Call<ApiResponse<ETokensModel>>?, t: Throwable?) {
                    view?.showLoader(false)
                    //api failure
                    view?.apiFailure()
                }
            })
    }

    override fun buyETokenApi(tokenId: String?) {
        view?.showLoader(true)
        // tokenId must be non-null, since !! throws NullPointerException otherwise. The body type
        // is Any because success needs only the status code, and no result is handed to the view.
        RestClient.get().buyETokens(tokenId!!).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
                view?.showLoader(false)

                if (response != null && response.isSuccessful) {
                    //success
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        //handle success
                        view?.onBuyETokenApiSuccess()
                    } else {
                        //handle error
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    //handle error
                    var errorResponseText: String? = null
                    if (response != null && response.errorBody() != null) {
                        errorResponseText = response.errorBody()?.string()
                    }
                    val apiError = getApiError(errorResponseText)
                    //handle error
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>>?, t: Throwable?) {
                //api failure
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
