package com.torritix.customer.testutil

import android.os.Looper
import com.google.gson.Gson
import com.torritix.stubs.backend.Model
import com.torritix.stubs.backend.StubBackend
import com.torritix.utilities.AppSocket
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.IS_FIRST_LAUNCH
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.webservices.models.AppDetail
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: starts the stand-in backend (stubs/, a stand-in for the app's backend, which can't
 * be had here) on free loopback ports for each test, points the app's settings at it, and stops it
 * after. Use as `@get:Rule val backend = BackendRule()`.
 */
class BackendRule : ExternalResource() {

    lateinit var server: StubBackend
        private set

    override fun before() {
        server = StubBackend.start(0, 0)
        val http = "http://127.0.0.1:${server.httpPort()}/"
        System.setProperty("torritix.api.url", http)
        System.setProperty("torritix.socket.url", "http://127.0.0.1:${server.socketPort()}/")
        System.setProperty("torritix.google.maps.url", "${http}maps/api/")
        System.setProperty("torritix.google.roads.url", http)
    }

    override fun after() {
        // The app's socket and session are process-wide: drop them so the next test starts clean.
        AppSocket.get().off()
        AppSocket.get().disconnect()
        AppSocket.get().setSocket(null)
        ACCESS_TOKEN = ""
        server.stop()
        for (key in PROPERTIES) System.clearProperty(key)
    }

    /** A customer on the stand-in, OTP verified, with an access token; name null = sign-up not finished. */
    fun createUser(name: String? = "Test User", phone: String = "5512345678", phoneCode: String = "+52"): Model.User =
        server.createUser(phoneCode, phone, name)

    /**
     * Signs the app in as a new customer, as login and sign-up leave it: token in memory and in
     * prefs, profile saved, tutorial seen. MainActivity then routes to Home.
     */
    fun signIn(name: String = "Test User", phone: String = "5512345678"): Model.User {
        val user = createUser(name, phone)
        val prefs = SharedPrefs.with(RuntimeEnvironment.getApplication())
        prefs.save(ACCESS_TOKEN_KEY, user.accessToken)
        prefs.save(IS_FIRST_LAUNCH, false)
        prefs.save(PROFILE, Gson().fromJson(server.appDetailJson(user), AppDetail::class.java))
        ACCESS_TOKEN = user.accessToken
        return user
    }

    private companion object {
        val PROPERTIES = listOf(
            "torritix.api.url", "torritix.socket.url", "torritix.google.maps.url", "torritix.google.roads.url"
        )
    }
}

/**
 * Idles the main looper (where Retrofit callbacks and socket work posted by the app run) with
 * short sleeps until cond holds; fails after timeoutMs.
 */
fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("Condition not met within $timeoutMs ms")
        Thread.sleep(20)
    }
}
