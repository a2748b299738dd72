/*
 * Makes the home screen's server calls and reports each result to the attached view. homeApiCall
 * posts a form map, shows the loader until a reply arrives and, on success, calls
 * onServicesSuccess or onCategoryDetailsSuccess depending on whether a category id was given.
 * Error codes come from the response body or from the parsed error body. getNearestRoadPoints
 * snaps driver positions onto roads and always ends with setDriversOnMap, whatever the outcome.
 * Every view call is null-safe, so replies after detachView are dropped.
 */
package com.torritix.customer.ui.home.services

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.RestClient
import com.torritix.customer.webservices.models.homeapi.ServiceDetails
import com.torritix.customer.webservices.models.nearestroad.RoadPoints
import com.torritix.utilities.basearc.BasePresenterImpl
import com.torritix.utilities.constants.REQUEST_DISTANCE
import com.torritix.utilities.constants.SUCCESS_CODE
import com.torritix.utilities.getApiError
import com.torritix.utilities.webservices.models.AppDetail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class ServicesPresenter : BasePresenterImpl<ServicesContract.View>(), ServicesContract.Presenter {

    /**
     * POST /user/service/homeApi with latitude, longitude and distance (metres), plus category_id
     * when one category is asked for; categories then holds only that category's brands, and services
     * the services offered there.
     */
    override fun homeApiCall(latitude: Double, longitude: Double, categoryId: Int?) {
        val map = HashMap<String, String>()
        map["latitude"] = latitude.toString()
        map["longitude"] = longitude.toString()
        map["distance"] = REQUEST_DISTANCE.toString()
        // Without a category id the key is left out entirely.
        categoryId?.let { map["category_id"] = it.toString() }
        // Shown before the request is queued and hidden first thing in both callbacks.
        view?.showLoader(true)
        RestClient.get().homeApi(map).enqueue(object : Callback<ApiResponse<ServiceDetails>> {
            override fun onResponse(call: Call<ApiResponse<ServiceDetails>>, response: Response<ApiResponse<ServiceDetails>>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    // An HTTP 2xx still needs statusCode SUCCESS_CODE in the body. A null body
                    // fails this check and reaches handleApiError with a null code and message.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        // The categoryId captured here decides which view callback gets the
                        // result.
                        if (categoryId == null) view?.onServicesSuccess(response.body()?.result)
                        else view?.onCategoryDetailsSuccess(categoryId, response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // Non-2xx replies carry their code and message in the error body.
                    val apiError = getApiError(response.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<ServiceDetails>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Moves each driver onto the nearest road (Roads API nearestRoads, points "lat,lng|lat,lng")
     * before drawing. originalIndex says which driver a snapped point belongs to; drivers without
     * one, or all of them when the lookup fails, are drawn where they are.
     */
    override fun getNearestRoadPoints(drivers: List<AppDetail>, key: String) {
        // Example: drivers at (12.5, 77.25) and (12.6, 77.3) give
        // "12.500000,77.250000|12.600000,77.300000". Locale.US keeps the decimal point a dot. A
        // missing coordinate becomes 0.0, so each driver keeps its index in the list.
        val points = drivers.joinToString("|") {
            String.format(Locale.US, "%f,%f", it.latitude ?: 0.0, it.longitude ?: 0.0)
        }
        RestClient.get().getRoadPoints(points, key).enqueue(object : Callback<RoadPoints> {
            override fun onResponse(call: Call<RoadPoints>, response: Response<RoadPoints>) {
                if (response.isSuccessful) {
                    for (item in response.body()?.snappedPoints ?: listOf()) {
                        // A null or out-of-range originalIndex yields null here (getOrNull(-1) is
                        // null), and the point is skipped.
                        val driver = drivers.getOrNull(item.originalIndex ?: -1) ?: continue
                        // The driver objects passed in are changed in place, so the list handed to
                        // the view holds the snapped positions.
                        driver.latitude = item.location?.latitude ?: driver.latitude
                        driver.longitude = item.location?.longitude ?: driver.longitude
                    }
                }
                // Reached on non-2xx replies too, which draw the drivers unsnapped.
                view?.setDriversOnMap(drivers)
            }

            override fun onFailure(call: Call<RoadPoints>, t: Throwable) {
                // A transport failure still draws the drivers at their reported positions.
                view?.setDriversOnMap(drivers)
            }
        })
    }
}
