/*
 * Callback through which the adapter reports the coupon a user tapped.
 */
package com.torritix.customer.ui.home.promocodes

import com.torritix.customer.webservices.models.promocodes.CouponsItem

interface PromoCodeInterface {
    fun selectedPromoCode(data: CouponsItem)
}
