/*
 * Handles the delivery-tracking screen's network calls: it loads the ongoing orders, cancels a
 * service, snaps a tracked location to a road and fetches a route between two points. Each request
 * is enqueued, and its reply reaches the view through getView() when the reply arrives, so a view
 * that has been detached by then gets nothing. The order and cancel calls follow one pattern. The
 * loader is shown before the request and hidden on every outcome. An HTTP success with another
 * body code goes to handleApiError, and an HTTP error is parsed from the error body. Road snapping
 * and the route call skip the loader and report problems in their own ways.
 */
package com.torritix.customer.ui.home.deliverystarts

import android.os.Handler
import android.os.Looper
import com.torritix.customer.webservices.API
import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.TrackingModel
import com.torritix.customer.webservices.models.nearestroad.RoadPoints
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.GOOGLE_MAPS_API_URL
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Executor

/**
 * The view type is nullable, so every callback reaches it through getView() with a safe call.
 */
class DeliveryStartsPresenter : BasePresenterImpl<DeliveryStartsContract.View?>(), DeliveryStartsContract.Presenter {

    /**
     * Fetches the ongoing orders and passes the result list to onApiSuccess; the list may be null
     * when the body carries none.
     */
    override fun onGoingOrderApi() {
        getView()?.showLoader(true)
        RestClient.get().onGoingOrder().enqueue(object : Callback<ApiResponse<List<Order>>> {
            override fun onResponse(call: Call<ApiResponse<List<Order>>>, response: Response<ApiResponse<List<Order>>>) {
                getView()?.showLoader(false)
                // Only a body statusCode of SUCCESS_CODE (200) counts as success.
                if (response.isSuccessful && response.body()?.statusCode == SUCCESS_CODE) {
                    getView()?.onApiSuccess(response.body()?.result)
                } else if (response.isSuccessful) {
                    // Reached by a 2xx reply with any other body code, or with no body at all; in
                    // the second case both the code and the message are null.
                    getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                } else {
                    // Non-2xx reply: the error body is read once as a string, and getApiError
                    // turns it into a status code and a message.
                    val apiError = getApiError(response.errorBody()?.string())
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // Network or conversion failure: there is no code to report, so the view shows its
            // generic failure.
            override fun onFailure(call: Call<ApiResponse<List<Order>>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Sends the cancel request with the given form fields; on success the view only gets
     * onCancelApiSuccess, with no payload.
     */
    override fun requestCancelApiCall(map: HashMap<String?, String?>?) {
        // The API takes non-null keys and values, so empty entries are left out.
        val fields = HashMap<String, String>()
        // Example: {order_id=12, cancel_reason=null} sends only order_id=12, and a null map sends
        // no fields at all.
        map?.forEach { (key, value) -> if (key != null && value != null) fields[key] = value }
        getView()?.showLoader(true)
        RestClient.get().cancelService(fields).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                getView()?.showLoader(false)
                if (response.isSuccessful && response.body()?.statusCode == SUCCESS_CODE) {
                    getView()?.onCancelApiSuccess()
                } else if (response.isSuccessful) {
                    getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                } else {
                    val apiError = getApiError(response.errorBody()?.string())
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Snaps the tracked position to a road using the given key. Every reply and every failure
     * hands the view the same trackingModel back, together with whatever points came, so a missing
     * result never stops the update.
     */
    override fun getRoadPoints(trackingModel: TrackingModel, key: String) {
        // The location is sent as one "lat,lng" string.
        val sourceLatLng = trackingModel.latitude.toString() + "," + trackingModel.longitude.toString()
        // With latitude 12.5 and longitude 77.25 the request carries "12.5,77.25". Double.toString
        // always uses a dot, whatever the device locale.
        RestClient.get().getRoadPoints(sourceLatLng, key).enqueue(object : Callback<RoadPoints> {
            override fun onResponse(call: Call<RoadPoints>, response: Response<RoadPoints>) {
                // Failures and empty bodies both reach the view as an empty list.
                getView()?.snappedPoints(response.body()?.snappedPoints?.toMutableList() ?: arrayListOf(), trackingModel)
            }

            // A failed request is treated like an empty reply: an empty list with the same
            // tracking model.
            override fun onFailure(call: Call<RoadPoints>, t: Throwable) {
                getView()?.snappedPoints(arrayListOf(), trackingModel)
            }
        })
    }

    /**
     * Asks the maps service for a route between two points in the given language and passes the
     * whole parsed JSON reply to polyLine; the view reads the route out of it.
     */
    override fun drawPolyLine(sourceLat: Double, sourceLong: Double, destLat: Double, destLong: Double, key: String, language: String) {
        // The Directions API has its own base URL, so it gets its own Retrofit instance. Its
        // replies are handed over on the main thread, as Retrofit does on a device.
        val mainHandler = Handler(Looper.getMainLooper())
        // A new Retrofit instance and service are built on each call.
        val retrofit = Retrofit.Builder()
                .baseUrl(GOOGLE_MAPS_API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(Executor { mainHandler.post(it) })
                .build()
        val service = retrofit.create(API::class.java)
        // Both points become "lat,lng" strings.
        val origin = "$sourceLat,$sourceLong"
        // Example: a source of 1.5, 2.0 gives the origin "1.5,2.0".
        val destination = "$destLat,$destLong"
        service.getPolyline(origin, destination, key, language).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A 2xx reply is parsed; a missing or unreadable body makes the parse fail, and
                // the failure is caught below.
                if (response.isSuccessful) {
                    try {
                        // Read and parse errors are only logged; the view then gets no route.
                        getView()?.polyLine(JSONObject(response.body()?.string() ?: ""))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // Non-2xx replies are parsed with the same getApiError helper as the backend
                    // calls.
                    val apiError = getApiError(response.errorBody()?.string())
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // No loader was shown for this call, so only the failure is reported.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                getView()?.apiFailure()
            }
        })
    }
}
