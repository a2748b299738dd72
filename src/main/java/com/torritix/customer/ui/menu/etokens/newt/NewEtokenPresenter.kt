/*
 * Loads brand categories for a category id and a company list for a parameter map, passing each
 * result to the attached view. Both methods follow one path: show the loader, enqueue an
 * asynchronous Retrofit call from RestClient, then in the callback hide the loader before calling
 * one view method. A body whose status code equals SUCCESS_CODE delivers its result list, which
 * may be null. Any other code, a non-2xx reply or a transport failure goes to an error method
 * instead. Because view is nullable, callbacks that arrive after the view detaches do nothing.
 */
package com.torritix.customer.ui.menu.etokens.newt

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.Company
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewEtokenPresenter : BasePresenterImpl<NewETokenContract.View>(), NewETokenContract.Presenter {

    override fun getBrandsApiCall(categoryId: String) {
        view?.showLoader(true)
        RestClient.get().serviceBrands(categoryId).enqueue(object : Callback<ApiResponse<ArrayList<Category>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<Category>>>?, response: Response<ApiResponse<ArrayList<Category>>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // A 2xx reply can still carry a failing status code in its body, and that code
                    // and message go to handleApiError unchanged.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onBrandsApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // Non-2xx replies carry their details in the error body, so the raw text goes
                    // to getApiError to get a code and message.
                    val errRes = response?.errorBody()?.string()
                    val apiError = getApiError(errRes)
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // Transport failures arrive with no response or status, so the view only gets the
            // generic apiFailure call.
            override fun onFailure(call: Call<ApiResponse<ArrayList<Category>>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }

        })
    }

    override fun getCompaniesApiCall(map: HashMap<String, String>) {
        view?.showLoader(true)
        RestClient.get().companiesList(map).enqueue(object : Callback<ApiResponse<ArrayList<Company>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<Company>>>?, response: Response<ApiResponse<ArrayList<Company>>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onCompaniesListApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    val errRes = response?.errorBody()?.string()
                    val apiError = getApiError(errRes)
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<Company>>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }

        })
    }
}
