/*
 * Declares the contract between a view and a presenter: the presenter has four requests (ongoing
 * orders, cancellation, road points, polyline) and the view has four callbacks for results.
 */
package com.torritix.customer.ui.home.deliverystarts

import com.torritix.customer.webservices.models.TrackingModel
import com.torritix.customer.webservices.models.nearestroad.RoadItem
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class DeliveryStartsContract {
    interface View : BaseView {
        fun onApiSuccess(response: List<Order?>?)
        fun snappedPoints(response: MutableList<RoadItem?>?, trackingModel: TrackingModel)
        /**
         * Implementations may throw JSONException while reading the JSON object, so callers must
         * catch it.
         */
        @Throws(JSONException::class)
        fun polyLine(jsonRootObject: JSONObject?)
        fun onCancelApiSuccess()
    }

    /**
     * The presenter is bound to a nullable View, so a view may be absent.
     */
    interface Presenter : BasePresenter<View?> {
        fun onGoingOrderApi()
        fun requestCancelApiCall(map: HashMap<String?, String?>?)
        fun getRoadPoints(trackingModel: TrackingModel, key: String)
        /**
         * Takes the source and destination as separate latitude and longitude doubles.
         */
        fun drawPolyLine(sourceLat: Double, sourceLong: Double, destLat: Double, destLong: Double, key: String, language: String)
    }
}
