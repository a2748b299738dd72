/*
 * Sends the accept or reject status for an order to the backend and reports the outcome to the
 * attached view. The loader is shown before the request and hidden first in both callbacks. After
 * that the view gets onApiSuccess, handleApiError or apiFailure.
 */
package com.torritix.customer.ui.menu.bookings.upcoming.confirmorder

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderConfirmationPresenter : BasePresenterImpl<OrderConfirmationContract.View>(), OrderConfirmationContract.Presenter {
    override fun confirmOrder(orderId: Long, status: String) {
        getView()?.showLoader(true)
        RestClient.get().confirmETokenOrder(orderId, status).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }

            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // A successful HTTP response can still carry a non-success statusCode in its
                    // body; a missing body gives null and falls through to handleApiError.
                    when (response.body()?.statusCode) {
                        SUCCESS_CODE -> {
                            getView()?.onApiSuccess(status)
                        }
                        else -> {
                            getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    }

                } else {
                    // For HTTP errors, the code and message come from the parsed error body
                    // instead.
                    val apiError = getApiError(response?.errorBody()?.string())
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }
        })
    }

}
