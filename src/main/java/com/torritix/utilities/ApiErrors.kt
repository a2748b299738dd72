package com.torritix.utilities

import com.google.gson.Gson
import com.torritix.utilities.webservices.models.ApiErrorModel

/**
 * Reads the error body of a failed reply ({"statusCode":..., "msg":...}). A missing or
 * unreadable body gives an ApiErrorModel with both fields null.
 */
fun getApiError(errorBody: String?): ApiErrorModel {
    if (errorBody.isNullOrBlank()) return ApiErrorModel()
    return try {
        Gson().fromJson(errorBody, ApiErrorModel::class.java) ?: ApiErrorModel()
    } catch (e: Exception) {
        ApiErrorModel()
    }
}

@JvmName("getApiErrorOfBody")
fun String?.getApiError(): ApiErrorModel = getApiError(this)
