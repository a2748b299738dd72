/*
 * Loads the emergency contact list for the attached view through one asynchronous Retrofit call.
 * getContactsList shows the loader and enqueues the request. Every outcome hides the loader before
 * reporting back: the result list on success, a status code and message on an API-level or HTTP
 * error, or apiFailure when the call fails outright.
 */
package com.torritix.driver.ui.home.emergencyContacts

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.EContact
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EContactPresenter : BasePresenterImpl<EContactsContract.View>(), EContactsContract.Presenter {

    override fun getContactsList() {
        view?.showLoader(true)
        RestClient.get().eContactsList().enqueue(object : Callback<ApiResponse<ArrayList<EContact>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<EContact>>>, response: Response<ApiResponse<ArrayList<EContact>>>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    // A 2xx response is not enough, because the body's statusCode must also equal
                    // SUCCESS_CODE. A missing body falls through to the error branch with null
                    // code and message.
                    if (response.body()?.statusCode?.equals(SUCCESS_CODE) == true) {
                        view?.onApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    val error = response.errorBody()?.string().getApiError()
                    view?.handleApiError(error.statusCode, error.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<EContact>>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
