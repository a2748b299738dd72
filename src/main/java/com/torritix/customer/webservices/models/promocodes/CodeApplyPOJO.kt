/*
 * Wraps a promo-code reply: an integer success field, a message and a ResultData; serializing it
 * also needs ResultData to be Serializable.
 */
package com.torritix.customer.webservices.models.promocodes

import java.io.Serializable

data class CodeApplyPOJO(
    var success: Int,
    var msg: String,
    var result: ResultData
) : Serializable
