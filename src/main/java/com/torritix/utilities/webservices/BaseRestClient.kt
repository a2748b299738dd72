package com.torritix.utilities.webservices

import android.os.Handler
import android.os.Looper
import com.torritix.utilities.LanguageIds
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.API_BASE_URL
import com.torritix.utilities.constants.GOOGLE_ROADS_API_URL
import com.torritix.utilities.constants.PREFS_LANGUAGE_ID
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit client of the REST backend. Every request carries the headers
 * "access_token" (the signed-in user's token) and "language_id" (1-based, see LanguageIds), both
 * read when the client is built; that is why RestClient rebuilds it after a login or a language
 * change. Replies are handed to the callbacks on the main thread.
 */
open class BaseRestClient {

    fun createClient(): Retrofit {
        // The in-memory token is set right after sendOtp/addName; after a restart only the saved
        // one exists.
        val accessToken = ACCESS_TOKEN.ifEmpty { SharedPrefs.get().getString(ACCESS_TOKEN_KEY, "") }
        val languageId = SharedPrefs.get().getInt(PREFS_LANGUAGE_ID, LanguageIds.ENGLISH)

        // The Roads API gets no session headers.
        val headers = Interceptor { chain ->
            if (chain.request().url().host() == ROADS_HOST) return@Interceptor chain.proceed(chain.request())
            chain.proceed(
                chain.request().newBuilder()
                    .header(HEADER_ACCESS_TOKEN, accessToken)
                    .header(HEADER_LANGUAGE_ID, languageId.toString())
                    .build()
            )
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(headers)
            .addInterceptor(RoadsHostInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val mainHandler = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Executor { mainHandler.post(it) })
            .build()
    }

    /**
     * Sends requests for the Roads API host to the GOOGLE_ROADS_API_URL setting, keeping path and
     * query.
     */
    private class RoadsHostInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val request = chain.request()
            val url = request.url()
            if (url.host() != ROADS_HOST) return chain.proceed(request)
            val target = HttpUrl.get(GOOGLE_ROADS_API_URL)
            val newUrl = url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .encodedPath(target.encodedPath().removeSuffix("/") + url.encodedPath())
                .build()
            return chain.proceed(request.newBuilder().url(newUrl).build())
        }
    }

    companion object {
        const val HEADER_ACCESS_TOKEN = "access_token"
        const val HEADER_LANGUAGE_ID = "language_id"
        private const val ROADS_HOST = "roads.googleapis.com"
    }
}
