package com.torritix.stubs.backend;

import com.google.gson.JsonElement;

/**
 * Part of the stand-in for the app's backend, which can't be had here: a refused request, sent as
 * HTTP status with {statusCode, success: 0, msg[, result]}.
 */
final class ApiError extends RuntimeException {

    final int status;
    final JsonElement result;

    ApiError(int status, String msg) {
        this(status, msg, null);
    }

    ApiError(int status, String msg, JsonElement result) {
        super(msg);
        this.status = status;
        this.result = result;
    }

    static ApiError bad(String msg) {
        return new ApiError(400, msg);
    }
}
