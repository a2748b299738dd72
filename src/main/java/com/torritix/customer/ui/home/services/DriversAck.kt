/*
 * Socket.IO acknowledgement for a drivers request. It logs the first argument, then on the main
 * thread parses it as JSON into ApiResponse<ServiceDetails>. If the fragment is still visible and
 * the status is SUCCESS_CODE, it passes the driver list on: an empty or missing list goes straight
 * to setDriversOnMap, a non-empty one to the presenter for nearest-road points.
 */
package com.torritix.customer.ui.home.services

import android.os.Handler
import android.os.Looper
import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.models.homeapi.ServiceDetails
import com.torritix.utilities.Logger
import com.torritix.utilities.constants.SUCCESS_CODE
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.socket.client.Ack

class DriversAck(private val fragment: ServicesFragment): Ack {
    override fun call(vararg args: Any?) {
        Logger.e("Drivers", args[0].toString())
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // A reply that arrives while the fragment is not visible is dropped.
                if (fragment.isVisible) {
                    // The anonymous TypeToken keeps the generic argument, so Gson builds
                    // ServiceDetails inside ApiResponse instead of a plain map.
                    val serviceDetailsType =
                        object : TypeToken<ApiResponse<ServiceDetails>>() {}.type
                    val apiResponse =
                        Gson().fromJson<ApiResponse<ServiceDetails>>(
                            args[0].toString(),
                            serviceDetailsType
                        )
                    if (apiResponse.statusCode == SUCCESS_CODE) {
                        val drivers =
                            apiResponse.result?.drivers
                        // A null list is passed on as null, so setDriversOnMap can clear the map.
                        if (drivers == null || drivers.isEmpty()) {
                            fragment.setDriversOnMap(drivers)
                        } else {
                            fragment.presenter.getNearestRoadPoints(drivers, "YOUR_GOOGLE_MAPS_API_KEY")
                        }
                    }
                }
            }
        })
    }
}
