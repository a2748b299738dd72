/*
 * Sends one settings update to the server through RestClient and reports the outcome to whichever
 * view is attached when the asynchronous callback runs.
 */
package com.torritix.customer.ui.menu.settings

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter for SettingsActivity
 */
class SettingsPresenter : BasePresenterImpl<SettingsContract.View>(), SettingsContract.Presenter {
    /**
     * Every path first hides the loader and then calls exactly one view method; if no view is
     * attached, the result is dropped.
     */
    override fun updateSettingsApiCall(languageId: String, notificationFlag: String) {
        view?.showLoader(true)
        RestClient.get().updateSettings(languageId, notificationFlag).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onFailure(call: Call<ApiResponse<Any>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }

            override fun onResponse(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // An HTTP success still goes to handleApiError unless the body's statusCode
                    // equals SUCCESS_CODE; a null body passes a null code and message.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onSettingsApiSuccess()
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // A null or non-2xx response is parsed from its error body by getApiError.
                    val error = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(error.statusCode, error.msg)
                }
            }
        })
    }
}
