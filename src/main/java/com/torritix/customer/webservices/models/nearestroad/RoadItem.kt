package com.torritix.customer.webservices.models.nearestroad

/**
 * One point snapped to the nearest road.
 */
data class RoadItem(
    var location: Location? = null,
    var originalIndex: Int? = null,
    var placeId: String? = null
) {
    data class Location(
        var latitude: Double? = null,
        var longitude: Double? = null
    )
}
