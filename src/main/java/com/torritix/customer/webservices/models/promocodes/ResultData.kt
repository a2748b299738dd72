/*
 * Serializable pair of a DataResult, which carries a code string, and a CouponValues.
 */
package com.torritix.customer.webservices.models.promocodes

import java.io.Serializable

data class ResultData (
     var	data:DataResult,
     var	coupon:CouponValues
) : Serializable
