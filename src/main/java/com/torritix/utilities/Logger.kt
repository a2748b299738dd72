package com.torritix.utilities

import android.util.Log

/**
 * Thin wrapper over android.util.Log.
 */
object Logger {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
