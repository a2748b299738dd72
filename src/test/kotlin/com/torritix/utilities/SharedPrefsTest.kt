/*
 * Saves an AppDetail, parsed from JSON and given a User, through SharedPrefs and reads it back
 * through SharedPrefs.with(null). The two must be equal. After removeAll, reading the profile must
 * give null.
 */
package com.torritix.utilities

import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.webservices.models.AppDetail
import com.torritix.utilities.webservices.models.User
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A profile saved as an object comes back equal, from the same file, until removeAll (logout).
 */
@RunWith(RobolectricTestRunner::class)
class SharedPrefsTest {

    @Test
    fun profileObjectRoundTrip() {
        val app = RuntimeEnvironment.getApplication()
        val user = User(user_id = 7, name = "Ana", firstName = "Ana", email = "ana@example.com",
            phone_code = "+52", phone_number = "5512345678")
        // The copy and the assertEquals below rely on AppDetail's data-class equals, so every
        // field must survive the round trip, including those that Gson left at their defaults.
        val profile = Gson().fromJson("""{"user_detail_id":3,"notifications":"1","latitude":19.43}""",
            AppDetail::class.java).copy(user = user)

        SharedPrefs.with(app).save(PROFILE, profile)
        // A null context here must still read the store that the save above wrote through the
        // application.
        val read = SharedPrefs.with(null).getObject(PROFILE, AppDetail::class.java)
        assertEquals(profile, read)
        assertEquals("5512345678", read.user?.phone_number)

        SharedPrefs.get().removeAll()
        // After removeAll, a missing key gives null from getObject, not an empty object.
        assertNull(SharedPrefs.with(app).getObject(PROFILE, AppDetail::class.java))
    }
}
