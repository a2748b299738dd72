/*
 * Pairs an integer etoken_sum with an optional Brand, and either may be null.
 */
package com.torritix.customer.webservices.models.paymentdetails

data class PaymentDetail(

    var etoken_sum: Int?,
    var brand: Brand?


)
