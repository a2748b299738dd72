/*
 * Holds one coupon's id, code and type, with its minimum, amount, maximum discount and expiry all
 * kept as strings rather than numbers or dates, so callers must parse them.
 */
package com.torritix.customer.webservices.models.promocodes

import java.io.Serializable

data class CouponValues(

    var coupon_id:Int,
    var code:String,
    var minimum_value:String,
    var amount_value:String,
    var maximum_discount:String,
    var coupon_type:String,
    var expires_at:String

) : Serializable
