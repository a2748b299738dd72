/*
 * Holds one user's profile, location, access token, vehicle-document and rating fields as a single
 * Kotlin data class. Equality, hashCode, toString and copy therefore cover every constructor
 * property.
 */
package com.torritix.utilities.webservices.models

/**
 * Every property is nullable, but only category_id has a default (0), so each other argument must
 * be passed, even if only as null. Most properties are var and can change after construction; the
 * five vehicle and identity fields are val.
 */
data class AppDetail(
        var user_detail_id: Int?,
        var user_id: Int?,
        var user_type_id: Int?,
        var language_id: Int?,
        var lowBalanceAlert: Boolean?,
        var category_id: Int? = 0,
        var category_brand_id: Int?,
        var organisation_id: Int?,
        var online_status: String?,
        var profile_pic: String?,
        var profile_pic_url: String?,
        var access_token: String?,
        var latitude: Double?,
        var longitude: Double?,
        var timezone: String?,
        var timezonez: String?,
        var socket_id: String?,
        var fcm_id: String?,
        var mulkiya_number: String?,
        var mulkiya_front: String?,
        var mulkiya_back: String?,
        var mulkiya_validity: String?,
        var maximum_rides: Int?,
        var approved: String?,
        var mulkiya_front_url: String?,
        var mulkiya_back_url: String?,
        var identification_certificate: String?,
        var user: User?,
        var rating_count: Int?,
        var ratings_avg: Int?,
        var notifications: String?,
        val vehicle_color: String?,
        val vehicle_name: String?,
        val nationalId : String?,
        val insurance : String?,
        val matricule : String?,
        var minBalance : Float?
)
