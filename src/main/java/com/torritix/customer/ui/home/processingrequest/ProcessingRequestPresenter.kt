/*
 * Sends a cancel request through RestClient and routes the outcome to the attached view. The
 * loader is shown before the call and hidden first in every callback. Success needs both an HTTP
 * success and a body statusCode equal to SUCCESS_CODE. Anything else parses the error body as
 * ApiResponse<Order>, so a rejected cancel can return the order to the view, with other errors
 * falling back to the generic handler.
 */
package com.torritix.customer.ui.home.processingrequest

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.StatusCode
import com.torritix.utilities.getApiError
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProcessingRequestPresenter : BasePresenterImpl<ProcessingRequestContract.View>(),
    ProcessingRequestContract.Presenter {
    override fun requestCancelApiCall(map: HashMap<String, String>) {
        getView()?.showLoader(true)
        RestClient.get().cancelService(map)
            .enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>?) {
                    getView()?.showLoader(false)
                    // A 2xx reply whose body code differs from SUCCESS_CODE also lands in the else
                    // branch. There errorBody is null for a successful Retrofit response, so Gson
                    // yields null and the generic path runs.
                    if (response?.isSuccessful == true && response.body()?.statusCode == SUCCESS_CODE) {
                        getView()?.onApiSuccess()
                    } else {
                        val result =
                            response?.errorBody()?.string()
                        val error =
                            Gson().fromJson<ApiResponse<Order>>(
                                result,
                                object : TypeToken<ApiResponse<Order>>() {}.type
                            )
                        // Only BAD_REQUEST that carries an order goes to handleOrderError. Other
                        // codes, or a missing result, go to handleApiError.
                        if (error?.statusCode == StatusCode.BAD_REQUEST && error.result != null) {
                            getView()?.handleOrderError(error.result)
                        } else {
                            val apiError = getApiError(result)
                            getView()?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }
                }

                // Network or conversion failures end here, with no status code to report.
                override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                    getView()?.showLoader(false)
                    getView()?.apiFailure()
                }

            })
    }

}
