/*
 * Handles the socket reply to an order status check. It parses the first argument and passes a
 * successful order with its raw result JSON to the UI thread. An unauthorized code logs the user
 * out, and other codes are ignored.
 */
package com.torritix.customer.ui.home.deliverystarts

import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.SUCCESS_CODE
import com.google.gson.Gson
import io.socket.client.Ack
import org.json.JSONObject

class CheckOrderStatusAck(val fragment: DeliveryStartsFragment) : Ack {

    override fun call(vararg args: Any?) {
        val response = Gson().fromJson<ApiResponse<Order>>(args[0].toString(), CheckOrderStatusResponseType().type)

        if(response?.statusCode == SUCCESS_CODE){
            val result = response.result
            // The result object is read again as raw text, which the invoice screen receives.
            val resultJson = JSONObject(args[0].toString()).getString("result")
            fragment.activity?.runOnUiThread(CheckOrderStatusRunnable(this, result, resultJson))

        }else if(response.statusCode == StatusCode.UNAUTHORIZED){
            AppUtils.logout(fragment.activity)
        }
    }

}
