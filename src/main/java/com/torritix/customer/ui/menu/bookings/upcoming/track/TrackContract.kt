/*
 * Defines the tracking presenter's two requests: a route between two points, and road points near
 * a tracked position. It also defines the view callbacks that receive the raw route JSON, and the
 * road points together with their tracking model.
 */
package com.torritix.customer.ui.menu.bookings.upcoming.track

import com.torritix.customer.webservices.models.TrackingModel
import com.torritix.customer.webservices.models.nearestroad.RoadItem
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView
import org.json.JSONException
import org.json.JSONObject

class TrackContract {
    interface Presenter : BasePresenter<View> {
        fun drawPolyLine(sourceLat: Double, sourceLong: Double, destLat: Double, destLong: Double, key: String?,language:String?)
        fun getRoadPoints(trackingModel: TrackingModel?,key: String?)
    }

    interface View : BaseView {
        @Throws(JSONException::class)
        fun polyLine(jsonRootObject: JSONObject)
        fun snappedPoints(response: List<RoadItem>, trackingModel: TrackingModel?)
    }
}
