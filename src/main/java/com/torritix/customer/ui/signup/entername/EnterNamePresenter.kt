/*
 * Sends the name-entry multipart form with Retrofit's asynchronous enqueue and routes the outcome
 * to the attached view. The loader is shown before the call and hidden first in both callbacks. A
 * 2xx reply whose body statusCode equals SUCCESS_CODE reaches onApiSuccess, other replies reach
 * handleApiError, and transport failures reach apiFailure.
 */
package com.torritix.customer.ui.signup.entername

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.getApiError
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.webservices.models.ApiErrorModel
import com.torritix.utilities.webservices.models.AppDetail
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EnterNamePresenter : BasePresenterImpl<EnterNameContract.View>(), EnterNameContract.Presenter {
    override fun addNameApiCall(map: HashMap<String, RequestBody>) {
        getView()?.showLoader(true)
        val call = RestClient.recreate().get().addName(map)
        call.enqueue(object : Callback<ApiResponse<AppDetail>> {
            override fun onResponse(call: Call<ApiResponse<AppDetail>>, response: Response<ApiResponse<AppDetail>>?) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // A 2xx HTTP status is not enough: the body's own statusCode must match,
                    // otherwise its statusCode and msg are shown as an error.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        getView()?.onApiSuccess(response.body()?.result)
                    } else
                        getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                } else {
                    // Non-2xx replies carry the error in errorBody, which getApiError turns into
                    // an ApiErrorModel; a null response passes null to it.
                    val apiErrorModel: ApiErrorModel = getApiError(response?.errorBody()?.string())
                    getView()?.handleApiError(apiErrorModel.statusCode, apiErrorModel.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<AppDetail>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

}
