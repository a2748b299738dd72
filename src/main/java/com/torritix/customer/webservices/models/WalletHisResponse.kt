package com.torritix.customer.webservices.models

/**
 * Reply of walletLogs, not wrapped in ApiResponse.
 */
data class WalletHisResponse(
    var statusCode: Int? = null,
    var msg: String? = null,
    var result: ArrayList<WalletLog>? = null
) {
    /**
     * One wallet movement: a top-up, a payment or a transfer.
     */
    data class WalletLog(
        var wallet_log_id: Int? = null,
        var amount: Double? = null,
        var type: String? = null,
        var created_at: String? = null
    )
}
