package com.torritix.customer.webservices.models

/**
 * Result of sendOtp: the session token and the code sent to the phone.
 */
data class SendOtp(
    var access_token: String? = null,
    var otp: String? = null
)
