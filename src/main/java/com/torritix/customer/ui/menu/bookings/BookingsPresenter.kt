/*
 * Runs the bookings calls: one page of history, one order's details and a cancellation. All three
 * follow the same path: show the loader, queue the Retrofit call, hide the loader, then report.
 * Success needs both an HTTP 2xx and statusCode SUCCESS_CODE in the body, and goes to the attached
 * view only when it is a BookingContract.View. Any other reply goes through handleError, and a
 * transport failure goes to apiFailure, on whatever BaseView is attached.
 */
package com.torritix.customer.ui.menu.bookings

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.basearc.BaseView
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Booking history, one booking's details and its cancellation. Every callback hides the loader
 * before it reports to the view.
 */
class BookingsPresenter : BasePresenterImpl<BaseView>(), BookingContract.Presenter {

    // The attached view as the contract's view; null when another kind of view is attached.
    private val bookingView: BookingContract.View?
        get() = getView() as? BookingContract.View

    override fun getBookingsHistory(skip: Int, take: Int, type: Int) {
        // getView() is used here rather than bookingView, so any attached BaseView sees the
        // loader.
        getView()?.showLoader(true)
        RestClient.get().getBookingsHistory(skip, take, type)
            .enqueue(object : Callback<ApiResponse<ArrayList<Order>>> {
                override fun onResponse(call: Call<ApiResponse<ArrayList<Order>>>, response: Response<ApiResponse<ArrayList<Order>>>) {
                    getView()?.showLoader(false)
                    // An HTTP success still needs the body's statusCode 200; a missing result is an
                    // empty page.
                    if (response.isSuccessful && response.body()?.statusCode == SUCCESS_CODE) {
                        // A missing result becomes an empty page. The list screen treats a page
                        // shorter than PAGE_LIMIT, including an empty one, as the last.
                        bookingView?.onApiSuccess(response.body()?.result ?: ArrayList())
                    } else {
                        // Reached on non-2xx replies and on 2xx replies with another statusCode.
                        handleError(response)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<ArrayList<Order>>>, t: Throwable) {
                    getView()?.showLoader(false)
                    // Network or parsing failure; no status code to report.
                    getView()?.apiFailure()
                }
            })
    }

    /**
     * Asked for by the booking detail screen, which attaches as a plain BaseView.
     */
    override fun getOrderDetails(orderId: Long) {
        getView()?.showLoader(true)
        RestClient.get().getOrderDetails(orderId).enqueue(object : Callback<ApiResponse<Order>> {
            override fun onResponse(call: Call<ApiResponse<Order>>, response: Response<ApiResponse<Order>>) {
                getView()?.showLoader(false)
                if (response.isSuccessful && response.body()?.statusCode == SUCCESS_CODE) {
                    // The result may be null; the view decides what to do with it.
                    bookingView?.onOrderDetailsSuccess(response.body()?.result)
                } else {
                    handleError(response)
                }
            }

            override fun onFailure(call: Call<ApiResponse<Order>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * The request posts params as given; nothing is added here.
     */
    override fun requestCancelApiCall(params: HashMap<String, String>) {
        getView()?.showLoader(true)
        RestClient.get().cancelService(params).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                getView()?.showLoader(false)
                if (response.isSuccessful && response.body()?.statusCode == SUCCESS_CODE) {
                    // The body is typed Any and unused, so success carries no data.
                    bookingView?.onCancelApiSuccess()
                } else {
                    handleError(response)
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * A 2xx reply carries its code and message in the body, any other in the error body.
     */
    private fun handleError(response: Response<out ApiResponse<*>>) {
        // A 2xx reply here failed only the statusCode check. A null body passes a null code and
        // message.
        if (response.isSuccessful) {
            getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
        } else {
            // getApiError parses the error body text; a null body string is passed to it
            // unchanged.
            val apiError = getApiError(response.errorBody()?.string())
            getView()?.handleApiError(apiError.statusCode, apiError.msg)
        }
    }
}
