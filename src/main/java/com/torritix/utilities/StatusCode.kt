/*
 * Holds numeric status codes; four match standard HTTP status values, and GET_NEW_CARD does not.
 */
package com.torritix.utilities

object StatusCode {
    val SUCCESS = 200
    val BAD_REQUEST = 400
    val UNAUTHORIZED = 401
    val SERVER_ERROR = 500
    val GET_NEW_CARD = 2
}
