package com.torritix.customer.menu

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.torritix.customer.webservices.RestClient
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.API_BASE_URL
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Orders and e-token purchases made on the stand-in for the menu tests, with the fields the
 * booking and e-token screens send.
 */
object OrderFixtures {

    /**
     * A book-now order, sent multipart as the booking screen sends it (by plain OkHttp: Retrofit
     * refuses API.requestService's Map<String, RequestBody> part map); returns its id.
     */
    fun book(fields: Map<String, String>): Int {
        val base = mapOf(
            "product_quantity" to "1", "future" to "0", "payment_type" to "Cash",
            "pickup_latitude" to "19.4326", "pickup_longitude" to "-99.1332", "pickup_address" to "Zocalo 1",
            "dropoff_latitude" to "19.4420", "dropoff_longitude" to "-99.1500", "dropoff_address" to "Calle Sur 8"
        )
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .apply { (base + fields).forEach { addFormDataPart(it.key, it.value) } }.build()
        val request = Request.Builder().url(API_BASE_URL + "user/service/Request")
            .header("access_token", ACCESS_TOKEN).post(body).build()
        OkHttpClient().newCall(request).execute().use {
            return JSONObject(it.body()!!.string()).getJSONObject("result").getInt("order_id")
        }
    }

    /** A 10 kg gas cylinder. */
    val GAS = mapOf("category_id" to "1", "category_brand_id" to "11", "category_brand_product_id" to "111")

    /** Buys 10 water e-tokens (offer 101) and books a delivery paid with one. */
    fun bookWaterWithEToken(): Int {
        val bought = RestClient.get().purchaseEToken(hashMapOf("organisation_coupon_id" to "101", "quantity" to "1",
            "payment_type" to "Cash", "bottle_returned_value" to "1")).execute().body()?.result as Map<*, *>
        val purchaseId = (bought["organisation_coupon_user_id"] as Number).toInt()
        return book(mapOf("category_id" to "2", "category_brand_id" to "21", "category_brand_product_id" to "211",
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
