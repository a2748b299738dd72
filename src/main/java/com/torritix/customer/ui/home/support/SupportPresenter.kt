/*
 * Fetches the support service list asynchronously and sends the outcome to the attached view. The
 * loader is turned on before the request is enqueued and turned off in both callbacks. Every call
 * on the view uses a safe call, so a result that arrives when no view is attached is not
 * delivered.
 */
package com.torritix.customer.ui.home.support

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import com.torritix.utilities.webservices.models.Service
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportPresenter : BasePresenterImpl<SupportContract.View>(), SupportContract.Presenter {

    override fun getSupportList() {
        view?.showLoader(true)
        RestClient.get().supportList().enqueue(object : Callback<ApiResponse<ArrayList<Service>>>{
            override fun onResponse(
                call: Call<ApiResponse<ArrayList<Service>>>,
                response: Response<ApiResponse<ArrayList<Service>>>?
            ) {
                view?.showLoader(false)
                // An HTTP success is not enough: the body's statusCode must equal SUCCESS_CODE.
                // Otherwise, including when the body is null, the body's own code and message go
                // to handleApiError.
                if (response?.isSuccessful == true) {
                    when (response.body()?.statusCode) {
                        SUCCESS_CODE -> view?.onSupportListApiSuccess(response.body()?.result)
                        else -> view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // For a non-2xx response, the error body is parsed into a code and message.
                    val apiErrorModel = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiErrorModel.statusCode, apiErrorModel.msg)
                }
            }

            // Transport failures go to apiFailure, which carries no code or message, rather than
            // to handleApiError.
            override fun onFailure(call: Call<ApiResponse<ArrayList<Service>>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }

        })
    }

}
