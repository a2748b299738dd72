package com.torritix.utilities.webservices.models

/**
 * Body of a failed reply; same keys as ApiResponse. Both fields stay null when the body is missing
 * or unreadable.
 */
data class ApiErrorModel(
    var statusCode: Int? = null,
    var msg: String? = null
)
