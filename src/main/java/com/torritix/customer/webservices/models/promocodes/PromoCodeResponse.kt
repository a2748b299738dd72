/*
 * Gson model for a promo-code reply, splitting user-tied coupon items from general coupon values,
 * both defaulting to empty lists.
 */
package com.torritix.customer.webservices.models.promocodes

import com.google.gson.annotations.SerializedName

data class PromoCodeResponse(
	@SerializedName("coupons") val coupons: ArrayList<CouponsItem> = arrayListOf(),
	@SerializedName("generalCoupons") val generalCoupons: ArrayList<CouponValues> = arrayListOf()
)
