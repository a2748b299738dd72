package com.torritix.customer.webservices.models.etoken

/**
 * A company's e-token offers and the charges it adds to a purchase.
 */
data class ETokensModel(
    var etokens: ArrayList<Etoken>? = null,
    var org: Org? = null
) {
    /**
     * buraq_percentage is the service charge in percent of the price; bottle_charge is added when
     * no empty bottles are returned.
     */
    data class Org(
        var organisation_id: Int? = null,
        var buraq_percentage: Int? = null,
        var bottle_charge: String? = null
    )
}
