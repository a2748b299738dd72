package com.torritix.customer.menu

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.CategoryId
import okhttp3.MediaType
import okhttp3.RequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Orders and e-token purchases made on the stand-in for the menu tests through the app's REST
 * client, with the fields the booking and e-token screens send.
 */
object OrderFixtures {

    /** A book-now order, sent through the app's REST client as the booking screen sends it; returns its id. */
    fun book(fields: Map<String, String>): Int {
        val base = mapOf(
            "product_quantity" to "1", "future" to "0", "payment_type" to "Cash",
            "pickup_latitude" to "19.4326", "pickup_longitude" to "-99.1332", "pickup_address" to "Zocalo 1",
            "dropoff_latitude" to "19.4420", "dropoff_longitude" to "-99.1500", "dropoff_address" to "Calle Sur 8"
        )
        val parts = (base + fields).mapValues { RequestBody.create(MediaType.parse("text/plain"), it.value) }
        val response = RestClient.get().requestService(parts, emptyList()).execute()
        return response.body()?.result?.order_id ?: error("Not booked: ${response.errorBody()?.string()}")
    }

    /** A 10 kg gas cylinder. */
    val GAS = mapOf("category_id" to CategoryId.GAS.toString(), "category_brand_id" to "11", "category_brand_product_id" to "111")

    /** Buys 10 water e-tokens (offer 101) and books a delivery paid with one. */
    fun bookWaterWithEToken(): Int {
        val bought = RestClient.get().purchaseEToken(hashMapOf("organisation_coupon_id" to "101", "quantity" to "1",
            "payment_type" to "Cash", "bottle_returned_value" to "1")).execute().body()?.result as Map<*, *>
        val purchaseId = (bought["organisation_coupon_user_id"] as Number).toInt()
        return book(mapOf("category_id" to CategoryId.MINERAL_WATER.toString(), "category_brand_id" to "21", "category_brand_product_id" to "211",
            "payment_type" to "eToken", "organisation_coupon_user_id" to purchaseId.toString()))
    }

    /** The device knows where it is, and the app may ask. */
    fun locateDevice(latitude: Double = 19.4326, longitude: Double = -99.1332) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /** Lays a view out on a phone-sized screen so that lists bind their rows. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }
}
