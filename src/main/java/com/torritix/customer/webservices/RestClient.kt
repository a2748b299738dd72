/*
 * Singleton holding the API built from createClient at init. get rebuilds it whenever the
 * LANGUAGE_CHANGED preference is true, then clears the flag; that flag defaults to true, so the
 * first get rebuilds again.
 */
package com.torritix.customer.webservices

import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.LANGUAGE_CHANGED
import com.torritix.utilities.webservices.BaseRestClient

object RestClient : BaseRestClient() {
    private lateinit var restApi: API

    init {
        create()
    }

    private fun create() {

        restApi = createClient().create(API::class.java)
    }

    fun recreate(): RestClient {
        create()
        return this
    }

    fun get(): API {
        if (SharedPrefs.get().getBoolean(LANGUAGE_CHANGED, true)) {
            recreate()
            SharedPrefs.get().save(LANGUAGE_CHANGED, false)
        }
        return restApi
    }
}
