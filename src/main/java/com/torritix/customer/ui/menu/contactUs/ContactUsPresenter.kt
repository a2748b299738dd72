/*
 * Runs the two contact requests asynchronously through RestClient with Retrofit callbacks and
 * reports back to the attached view. Each request shows the loader first and hides it in every
 * callback before routing the result. A network failure goes to apiFailure, an unsuccessful HTTP
 * status goes to handleApiError with the parsed error body, and a success goes to the matching
 * onApiSuccess. Every view call uses ?., so nothing is invoked when view is null.
 */
package com.torritix.customer.ui.menu.contactUs

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.getApiError
import com.torritix.utilities.webservices.models.SettingSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUsPresenter : BasePresenterImpl<ContactUsContract.View>(),
    ContactUsContract.Presenter {
    override fun sendMsg(msg: String) {
        view?.showLoader(true)
        // The body is typed Any and never read; only response.isSuccessful decides between success
        // and error.
        RestClient.get().sendMessage(msg).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    view?.onApiSuccess()
                } else {
                    // The error body is read as a string and parsed into the statusCode and msg
                    // that the view uses to choose between logout and a snackbar.
                    val error = getApiError(response.errorBody()?.string())
                    view?.handleApiError(error.statusCode, error.msg)
                }
            }

        })
    }

    override fun getSettingData() {
        view?.showLoader(true)
        RestClient.get().getSupport()
            .enqueue(object : Callback<ApiResponse<SettingSupport>> {
                override fun onResponse(
                    call: Call<ApiResponse<SettingSupport>>,
                    response: Response<ApiResponse<SettingSupport>>
                ) {
                    view?.showLoader(false)
                    if (response.isSuccessful) {
                        // A missing body, result or field becomes "", so the view always receives
                        // non-null strings. For example, a result with an email but no phone gives
                        // onApiSuccess(email, "").
                        view?.let {
                            var email = response.body()?.result?.email ?: ""
                            var phone = response.body()?.result?.phone ?: ""
                            it.onApiSuccess(email, phone)
                        }
                    } else {
                        val error = getApiError(response.errorBody()?.string())
                        view?.handleApiError(error.statusCode, error.msg)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<SettingSupport>>, t: Throwable) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }
            })

    }

}
