/*
 * Reverse-geocodes one coordinate pair and hands the text to the fragment: run does the blocking
 * lookup, joins the first match's address lines, then posts a main-thread task that stores the
 * string in fragment.address and shows it in the drop-off label. If the lookup throws, the error
 * is printed, nothing is posted and the label keeps its old text.
 */
package com.torritix.customer.ui.home.services

import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.torritix.customer.R

class AddressLookupRunnable(
    private val fragment: ServicesFragment,
    private val geocoder: Geocoder,
    private val latitude: Double, private val longitude: Double): Runnable{

    override fun run() {
        try {
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)

            val strBuilder = java.lang.StringBuilder()
            if (addresses.isNotEmpty()) {
                val returnedAddress = addresses[0]
                // Lines are joined with commas and no trailing comma, so maxAddressLineIndex 1
                // gives "line0,line1"; with no match the string stays empty and an empty address
                // is still posted.
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strBuilder.append(returnedAddress.getAddressLine(i))
                        .append(if (i == returnedAddress.maxAddressLineIndex) "" else ",")
                }
            }

            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    fragment.address = strBuilder.toString()
                    val tvDropOffLocation = fragment.view?.findViewById<TextView>(
                        R.id.tvDropOffLocation
                    )
                    tvDropOffLocation?.text = fragment.address
                }
            })

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
