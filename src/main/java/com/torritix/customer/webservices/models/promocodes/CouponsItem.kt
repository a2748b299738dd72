/*
 * Serializable record pairing coupon and user ids, a type and value string, and a nested
 * CouponValues.
 */
package com.torritix.customer.webservices.models.promocodes

import java.io.Serializable

data class CouponsItem(
	var
	coupon_id: Int,
	var	coupon_user_id: Int,
	var	coupon_type: String,
	var	coupon_value: String,
	var	coupon: CouponValues
) : Serializable
