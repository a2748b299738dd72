package com.torritix.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * getApiError: a server error body gives its code and message; a missing or unreadable body gives
 * an empty model instead of throwing.
 */
class ApiErrorsTest {

    @Test
    fun readsAGoodErrorBodyAndToleratesABadOne() {
        val good = """{"statusCode":401,"msg":"Session expired","success":0}""".getApiError()
        assertEquals(401, good.statusCode)
        assertEquals("Session expired", good.msg)

        for (bad in listOf(null, "", "<html>502 Bad Gateway</html>", "[1,2]")) {
            val error = getApiError(bad)
            assertNull(error.statusCode)
            assertNull(error.msg)
        }
    }
}
