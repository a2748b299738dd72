/*
 * Submits a rating for an order and reports the outcome to the attached view. The loader is shown
 * around the request. Any 2xx reply counts as success and goes to onRatingApiSuccess. Other
 * replies reach handleApiError with the parsed error body, and failed requests go to apiFailure.
 */
package com.torritix.customer.ui.home.rating

import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigInteger

class RatingPresenter : BasePresenterImpl<RatingContract.View>(), RatingContract.Presenter {

    override fun rateServiceApiCall(rating: Int, orderId: BigInteger, comments: String) {
        view?.showLoader(true)
        RestClient.get().rateService(rating, orderId, comments).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                view?.showLoader(false)
                // The reply body is not read; an HTTP success is enough.
                if (response.isSuccessful) {
                    view?.onRatingApiSuccess()
                } else {
                    // Non-2xx reply: the error body is read as a string and turned into a code and
                    // a message.
                    val apiError = getApiError(response.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // The loader is hidden here too, so the dialog never stays open after a failed
            // request.
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
