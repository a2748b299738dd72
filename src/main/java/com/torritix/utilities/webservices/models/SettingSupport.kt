package com.torritix.utilities.webservices.models

/**
 * Support contact details from the app settings.
 */
data class SettingSupport(
    var email: String? = null,
    var phone: String? = null
)
