package com.torritix.utilities.webservices.models

/**
 * Result of verifyOTP and updateData: the signed-in user's details and the services offered.
 * A user whose details carry no name has not finished sign-up yet.
 */
data class LoginModel(
    var appDetail: AppDetail? = null,
    var services: List<Service>? = null
)
