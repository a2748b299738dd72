package com.torritix.customer.webservices.models.nearestroad

/**
 * Reply of nearestRoads.
 */
data class RoadPoints(
    var snappedPoints: List<RoadItem>? = null
)
