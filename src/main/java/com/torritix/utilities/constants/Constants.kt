package com.torritix.utilities.constants

import com.torritix.utilities.StatusCode

/**
 * Token of the signed-in user, kept in memory for the REST client and the socket. Set after
 * sendOtp and addName, together with the saved ACCESS_TOKEN_KEY pref.
 */
var ACCESS_TOKEN: String = ""

/**
 * statusCode of an ApiResponse that succeeded.
 */
val SUCCESS_CODE = StatusCode.SUCCESS

// Shared preference keys.
const val ACCESS_TOKEN_KEY = "access_token"
const val LANGUAGE_CHANGED = "language_changed"
const val PREFS_LANGUAGE_ID = "prefs_language_id"
const val PROFILE = "profile"
const val IS_FIRST_LAUNCH = "is_first_launch"
const val SERVICES = "services"
const val PREF_MAP_VIEW = "pref_map_view"

// Intent extra and bundle keys.
const val TITLE = "title"
const val URL_TO_LOAD = "url_to_load"
/**
 * Readers of the order bundle use the literal "order", so this value must stay "order".
 */
const val ORDER = "order"
const val PAYMENT_TYPE = "payment_type"
const val CARD_ID = "card_id"
const val TOKEN_ID = "token_id"
const val CATEGORY_ID = "category_id"
const val CATEGORY_BRAND_ID = "category_brand_id"
const val CATEGORY_PRODUCT_ID = "category_product_id"
const val BRAND_NAME = "brand_name"
const val CATEGORY_IMAGE = "category_image"
const val DAYS_TO_DELIVER = "days_to_deliver"
const val ORGANISATION_ID = "organisation_id"

/**
 * Camera zoom used when the map moves to a point.
 */
const val ZOOM_LEVEL = 16f

/**
 * Search radius in metres sent as "distance" with the e-tokens request.
 */
const val REQUEST_DISTANCE = 50000
