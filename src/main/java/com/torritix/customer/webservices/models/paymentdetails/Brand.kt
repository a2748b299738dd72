/*
 * Holds a brand's id, name and two image fields, all nullable.
 */
package com.torritix.customer.webservices.models.paymentdetails

data class Brand(

    var category_brand_detail_id: Int?,
    var name: String?,
    var image: String?,
    var image_url: String?

)
