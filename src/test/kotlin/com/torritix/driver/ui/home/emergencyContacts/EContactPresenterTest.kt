/*
 * Signs the app in with BackendRule.signIn, attaches a recording view to a new EContactPresenter
 * and fetches the contact list twice. The first call must give four named contacts. The backend
 * then logs the user out, and the same call must report a 401 with a message through
 * handleApiError, not through apiFailure, with the loader left off.
 */
package com.torritix.driver.ui.home.emergencyContacts

import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.webservices.models.EContact
import com.torritix.utilities.StatusCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * EContactPresenter against the stand-in backend: the signed-in user gets its emergency contacts
 * (POST /common/eContacts); once the session is gone the 401 reaches handleApiError.
 */
@RunWith(RobolectricTestRunner::class)
class EContactPresenterTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Each field keeps only the last value its callback gave, and failures counts apiFailure
     * calls, so any outcome of a call can be seen by polling.
     */
    private class RecordingView : EContactsContract.View {
        var contacts: List<EContact>? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        var failures = 0
        var loading = false

        override fun onApiSuccess(response: List<EContact>?) {
            contacts = response
        }

        override fun showLoader(isLoading: Boolean) {
            loading = isLoading
        }

        override fun apiFailure() {
            failures++
        }

        override fun handleApiError(code: Int?, error: String?) {
            errorCode = code
            errorMessage = error
        }
    }

    @Test
    fun deliversContactsAndA401ReachesHandleApiError() {
        val user = backend.signIn()
        val view = RecordingView()
        val presenter = EContactPresenter()
        presenter.attachView(view)

        presenter.getContactsList()
        // Waiting on any of the three outcomes lets a wrong one end the wait at once and fail the
        // assertions below, instead of running into the timeout.
        waitUntil { view.contacts != null || view.errorCode != null || view.failures > 0 }
        assertEquals(
            listOf("Emergencies", "Ambulance", "Fire brigade", "Roadside assistance"),
            view.contacts?.map { it.name }
        )
        assertEquals("911", view.contacts?.first()?.phone_number)
        assertNull(view.errorCode)

        // The session ends on the server; the app still sends the old token.
        backend.server.store().logout(user)
        // contacts still holds the first list, so only errorCode and failures can show how this
        // second call ended.
        presenter.getContactsList()
        waitUntil { view.errorCode != null || view.failures > 0 }
        assertEquals(StatusCode.UNAUTHORIZED, view.errorCode)
        assertNotNull(view.errorMessage)
        assertEquals(0, view.failures)
        // This also holds if showLoader was never called, since the field starts false; it proves
        // only that no showLoader(true) was left as the last call.
        assertEquals(false, view.loading)
    }
}
