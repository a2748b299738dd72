/*
 * Turns the shared order into a multipart request and reports the outcome to the attached
 * confirm-booking view. The loader is shown before the call and hidden in each callback. A success
 * status code passes the order on, any other code or an HTTP error goes to handleApiError, and a
 * network failure goes to apiFailure. Every view call is null-safe, so a detached view is skipped.
 */
package com.torritix.customer.ui.home.comfirmbooking

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class ConfirmBookingPresenter : BasePresenterImpl<ConfirmBookingContract.View>(), ConfirmBookingContract.Presenter {

    /**
     * Sends the order (POST /user/service/Request, multipart): every plain field of the model that
     * is set becomes a text part under its own name, and each picked photo a file part "images".
     */
    override fun requestServiceApiCall(serviceRequest: ServiceRequestModel) {
        view?.showLoader(true)
        val textType = MediaType.parse("text/plain")
        val map = HashMap<String, RequestBody>()
        // Gson leaves out null fields, so only what the screens filled in is sent.
        for ((key, value) in Gson().toJsonTree(serviceRequest).asJsonObject.entrySet()) {
            // Nested arrays and objects are skipped; a number such as 12.5 goes as the text
            // "12.5".
            if (value.isJsonPrimitive) {
                map[key] = RequestBody.create(textType, value.asString)
            }
        }
        val images = ArrayList<MultipartBody.Part?>()
        // Each entry's toString is taken as a file path; a null list sends no images, and paths
        // that do not exist are dropped.
        for (image in serviceRequest.images ?: arrayListOf()) {
            val file = File(image.toString())
            if (file.exists()) {
                images.add(
                    MultipartBody.Part.createFormData(
                        "images", file.name,
                        RequestBody.create(MediaType.parse("image/*"), file)
                    )
                )
            }
        }
        RestClient.get().requestService(map, images).enqueue(object : Callback<ApiResponse<Order>> {
            override fun onResponse(call: Call<ApiResponse<Order>>, response: Response<ApiResponse<Order>>) {
                view?.showLoader(false)
                // isSuccessful covers HTTP 2xx only; the statusCode in the body still decides
                // success.
                if (response.isSuccessful) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // Non-2xx replies carry the error in the error body, which getApiError parses.
                    val apiError = getApiError(response.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<Order>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
