package com.torritix.utilities.webservices.models

/**
 * Account fields of a user, held by AppDetail.user.
 */
data class User(
    var user_id: Int? = null,
    var name: String? = null,
    var firstName: String? = null,
    var email: String? = null,
    var dob: String? = null,
    var address: String? = null,
    var phone_code: String? = null,
    var phone_number: String? = null
)
