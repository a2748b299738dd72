/*
 * Holds an order's payment record: its identifiers, payment and refund status, and the charge
 * components. Amounts come in mixed types, some as Double or Float and many as String, so callers
 * must parse the string ones before doing any arithmetic.
 */
package com.torritix.customer.webservices.models.order

/**
 * No property has a default, so every constructor argument must be passed, even when it is null.
 * Because every property is a var, a shared instance can change after creation, and equals or
 * hashCode results can then differ from earlier ones.
 */
data class Payment(
    var payment_id: Int?,
    var payment_type: String?,
    var payment_status: String?,
    var refund_status: String?,
    var transaction_id: String?,
    var refund_id: String?,
    var buraq_percentage: Float?,
    var product_actual_value: String?,
    var product_quantity: Int?,
    var order_time: Double?,
    var waiting_charges: Double?,
    var previous_charges: Double?,
    var minimum_fare: Double?,
    var product_weight: String?,
    var coupon_discount: String?,
    var order_distance: String?,
    var product_alpha_charge: Double?,
    var product_per_quantity_charge: String?,
    var product_per_weight_charge: String?,
    var product_per_distance_charge: String?,
    var initial_charge: String?,
    var admin_charge: String?,
    var bank_charge: String?,
    var final_charge: String?,
    var bottle_charge: String?,
    var bottle_returned_value: Int?,
    var product_per_hr_charge: String?,
    var product_per_sq_mt_charge: String?
)
