package com.torritix.customer.webservices.models.etokens

/**
 * Reply of ETokens: the user's purchased tokens and the brands offering tokens nearby.
 */
data class ETokensModel(
    var history: List<History>? = null,
    var brands: List<Brand>? = null
)
