/*
 * Holds shared string keys for location, screen extras and promo data, plus a page size and two
 * request codes.
 */
package com.torritix.utilities

object Constants {
    val LATITUDE = "latitude"
    val LONGITUDE = "longitude"
    val ADDRESS = "address"

    val EXTRA_FROM = "extra_from"
    val UPDATE_CID = "update_cid"
    val DEFAULT_REASON_CUSTOMER_CANCELLED = "CANCELLING_WHILE_REQUESTING"
    /**
     * Number of items in one page.
     */
    val PAGE_LIMIT = 20
    val FOR_ADD_CARD = 200
    val PROMO_DATA = "promoData"
    val PROMOCODE_REQUEST_CODE = 103
}
