package com.torritix.stubs.backend;

/**
 * Part of the stand-in for the app's backend, which can't be had here: a refused request, sent
 * back as HTTP {@code status} with the body {statusCode, success: 0, msg[, result]}.
 */
final class ApiError extends RuntimeException {

    final int status;
    /** Optional payload sent as "result" (e.g. the order a cancel was refused for). */
    final Object result;

    ApiError(int status, String msg) {
        this(status, msg, null);
    }

    ApiError(int status, String msg, Object result) {
        super(msg);
        this.status = status;
        this.result = result;
    }

    static ApiError bad(String msg) {
        return new ApiError(400, msg);
    }

    static ApiError unauthorized() {
        return new ApiError(401, "Your session has expired, please log in again");
    }

    static ApiError notFound(String msg) {
        return new ApiError(404, msg);
    }
}
