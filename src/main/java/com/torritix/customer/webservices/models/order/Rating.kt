/*
 * Holds one order rating: an integer score, comment text, author and creation time, none of them
 * nullable.
 */
package com.torritix.customer.webservices.models.order

data class Rating(
        var order_rating_id:Int,
        var ratings:Int,
        var comments:String,
        var created_by:String,
        var created_at:String
)
