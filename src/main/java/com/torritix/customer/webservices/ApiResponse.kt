/*
 * Generic envelope holding an endpoint's payload in result, with msg, success and statusCode.
 */
package com.torritix.customer.webservices

class ApiResponse<T>{
    val msg:String?=null
    val success:Int?=null
    val result:T?=null
    val statusCode: Int? = null
}
