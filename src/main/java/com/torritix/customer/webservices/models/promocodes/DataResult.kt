/*
 * Serializable wrapper holding a single code string, nested by ResultData as its data field.
 */
package com.torritix.customer.webservices.models.promocodes

import java.io.Serializable

data class DataResult(
	var code: String
) : Serializable
