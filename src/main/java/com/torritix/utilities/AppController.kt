/*
 * Initializes SharedPrefs with the application context when the app process starts, before any
 * other component runs.
 */
package com.torritix.utilities

import android.app.Application

class AppController : Application() {
    override fun onCreate() {
        super.onCreate()
        SharedPrefs.with(applicationContext)
    }
}
