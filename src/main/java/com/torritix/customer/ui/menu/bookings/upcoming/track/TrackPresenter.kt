/*
 * Fetches map data for tracking: road points near the current position and a route between two
 * coordinates. Road points go through the shared RestClient, while the route uses its own Retrofit
 * client built on each call. Both send coordinates as "lat,long" strings. Both report only through
 * getView()?, so a result is dropped whenever getView() returns null.
 */
package com.torritix.customer.ui.menu.bookings.upcoming.track

import com.torritix.customer.webservices.API
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.TrackingModel
import com.torritix.customer.webservices.models.nearestroad.RoadPoints
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.getApiError
import com.torritix.utilities.constants.GOOGLE_MAPS_API_URL
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

class TrackPresenter : BasePresenterImpl<TrackContract.View>(), TrackContract.Presenter {
    override fun getRoadPoints(trackingModel: TrackingModel?,key:String?) {
        // Joins the model's coordinates, so 12.5 and 77.1 give "12.5,77.1"; a null model yields
        // "null,null".
        val sourceLatLng = trackingModel?.latitude.toString() + "," + trackingModel?.longitude.toString()
        // The key must be non-null, or this line throws before any request is made.
        RestClient.get().getRoadPoints(sourceLatLng,key!!).enqueue(object : Callback<RoadPoints>{
            override fun onResponse(call: Call<RoadPoints>, response: Response<RoadPoints>) {
                getView()?.snappedPoints(response.body()?.snappedPoints?:arrayListOf(), trackingModel)
            }

            override fun onFailure(call: Call<RoadPoints>, t: Throwable) {
                // Failures and empty bodies both deliver an empty list, so the view always gets
                // its tracking model back; this request shows no loader.
                getView()?.snappedPoints(arrayListOf(), trackingModel)
            }
        })
    }

    override fun drawPolyLine(sourceLat: Double, sourceLong: Double, destLat: Double, destLong: Double,key:String?,language:String?) {
        getView()?.showLoader(true)
        // A new Retrofit instance is built on every call, based at GOOGLE_MAPS_API_URL with a Gson
        // converter.
        val retrofit = Retrofit.Builder()
                .baseUrl(GOOGLE_MAPS_API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val service = retrofit.create(API::class.java)
        val origin = sourceLat.toString() + "," + sourceLong
        val destination = destLat.toString() + "," + destLong
        // Both key and language must be non-null here.
        val call = service.getPolyline(origin,destination,key!!,language!!)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                getView()?.showLoader(false)
                if (response.isSuccessful) {
                    try {

                        // If reading or parsing the body fails, the error is only printed, and the
                        // view gets nothing beyond the hidden loader.
                        val jsonRootObject = JSONObject(response.body()?.string())
                        getView()?.polyLine(jsonRootObject)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    val apiError = getApiError(response.errorBody()?.string())
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })

    }
}
