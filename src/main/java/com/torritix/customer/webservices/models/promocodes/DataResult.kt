package com.torritix.customer.webservices.models.promocodes

/**
 * Single-field wrapper that ResultData carries as data beside the coupon.
 */
data class DataResult(
	var code: String
)
