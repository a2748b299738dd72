/*
 * Drives the payments screen by sending four asynchronous Retrofit requests through RestClient and
 * passing each outcome to the attached view. Every method shows the loader and enqueues a call.
 * Its callback then hides the loader and picks one of three routes. A matching success callback
 * runs when HTTP succeeded and the body's statusCode equals SUCCESS_CODE. handleApiError runs with
 * the code and message from the body or the parsed error body. apiFailure runs when no response
 * arrived. The view is reached only through the nullable view property, so a callback that arrives
 * while no view is attached updates nothing.
 */
package com.torritix.customer.ui.menu.payments

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.CardModel
import com.torritix.customer.webservices.models.paymentdetails.PaymentDetail
import com.torritix.utilities.getApiError
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentsPresenter : BasePresenterImpl<PaymentsContract.View>(),
    PaymentsContract.Presenter {

    override fun paymentDetail(categoryId: String?, categoryProductId: String?) {
        // The loader is turned on before the request, and each callback branch turns it off first,
        // so it is hidden whichever outcome arrives.
        view?.showLoader(true)
        // The !! operators throw a NullPointerException before any request is enqueued if either
        // id is null.
        RestClient.get().paymentDetail(categoryId!!, categoryProductId!!)
                .enqueue(object : Callback<ApiResponse<PaymentDetail>> {
                    override fun onResponse(
                        call: Call<ApiResponse<PaymentDetail>>?,
                        response: Response<ApiResponse<PaymentDetail>>?
                    ) {
                        view?.showLoader(false)
                        // A 2xx HTTP status alone is not success here; the statusCode in the body
                        // decides between the success callback and handleApiError.
                        if (response != null && response.isSuccessful) {
                            if (response.body()?.statusCode == SUCCESS_CODE) {
                                // result is passed on as a nullable value, so the view must cope
                                // with a successful status that carries no result.
                                view?.onPaymentDetailsApiSuccess(response.body()?.result)
                            } else {
                                view?.handleApiError(
                                    response.body()?.statusCode,
                                    response.body()?.msg
                                )
                            }
                        } else {
                            // On a non-2xx status, or a null response, the error details come from
                            // the raw error body string, which may be null, parsed by getApiError
                            // into a statusCode and msg.
                            val apiError = getApiError(response?.errorBody()?.string())
                            view?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }

                    // Retrofit calls this when no HTTP response was obtained, such as a network
                    // error. The Throwable is not passed on, so the view only learns that the call
                    // failed.
                    override fun onFailure(call: Call<ApiResponse<PaymentDetail>>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFailure()
                    }
                })
    }

    /**
     * The map is handed unchanged to addCreditCard, and on success the CardModel in the result
     * goes to onAddCardSuccess.
     */
    override fun addUserCard(map: HashMap<String, Any>) {
        view?.showLoader(true)
        RestClient.get().addCreditCard(map)
                .enqueue(object : Callback<ApiResponse<CardModel>> {
                    override fun onResponse(
                        call: Call<ApiResponse<CardModel>>?,
                        response: Response<ApiResponse<CardModel>>?
                    ) {
                        view?.showLoader(false)
                        if (response != null && response.isSuccessful) {
                            if (response.body()?.statusCode == SUCCESS_CODE) {
                                view?.onAddCardSuccess(response.body()?.result)
                            } else {
                                view?.handleApiError(
                                    response.body()?.statusCode,
                                    response.body()?.msg
                                )
                            }
                        } else {
                            val apiError = getApiError(response?.errorBody()?.string())
                            view?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<CardModel>>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFailure()
                    }
                })
    }

    /**
     * This takes no arguments, and on success the view receives the whole ArrayList of CardModel,
     * which may be null.
     */
    override fun getCardList() {
        view?.showLoader(true)
        RestClient.get().getCreditCardList()
                .enqueue(object : Callback<ApiResponse<ArrayList<CardModel>>> {
                    override fun onResponse(
                        call: Call<ApiResponse<ArrayList<CardModel>>>?,
                        response: Response<ApiResponse<ArrayList<CardModel>>>?
                    ) {
                        view?.showLoader(false)
                        if (response != null && response.isSuccessful) {
                            if (response.body()?.statusCode == SUCCESS_CODE) {
                                view?.onGetCardSuccess(response.body()?.result)
                            } else {
                                view?.handleApiError(
                                    response.body()?.statusCode,
                                    response.body()?.msg
                                )
                            }
                        } else {
                            // As in the other methods, the error body is read as a string once
                            // here and parsed into the code and message passed to handleApiError.
                            val apiError = getApiError(response?.errorBody()?.string())
                            view?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }

                    override fun onFailure(
                        call: Call<ApiResponse<ArrayList<CardModel>>>?,
                        t: Throwable?
                    ) {
                        view?.showLoader(false)
                        view?.apiFailure()
                    }
                })
    }

    /**
     * The id is passed directly to deleteCreditCard, and the CardModel returned in the result goes
     * to onDeleteSuccess.
     */
    override fun deleteCard(id: String) {
        view?.showLoader(true)
        RestClient.get().deleteCreditCard(id)
                .enqueue(object : Callback<ApiResponse<CardModel>> {
                    override fun onResponse(
                        call: Call<ApiResponse<CardModel>>?,
                        response: Response<ApiResponse<CardModel>>?
                    ) {
                        view?.showLoader(false)
                        if (response != null && response.isSuccessful) {
                            if (response.body()?.statusCode == SUCCESS_CODE) {
                                view?.onDeleteSuccess(response.body()?.result)
                            } else {
                                view?.handleApiError(
                                    response.body()?.statusCode,
                                    response.body()?.msg
                                )
                            }
                        } else {
                            val apiError = getApiError(response?.errorBody()?.string())
                            view?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }

                    // As in the other requests, a transport failure only hides the loader and
                    // reports apiFailure.
                    override fun onFailure(call: Call<ApiResponse<CardModel>>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFailure()
                    }

                })
    }
}
