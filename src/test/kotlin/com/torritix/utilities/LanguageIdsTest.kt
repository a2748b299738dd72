package com.torritix.utilities

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Language ids (saved as PREFS_LANGUAGE_ID, spinner position + 1) and codes map both ways.
 */
class LanguageIdsTest {

    @Test
    fun idsAndCodesMapBothWays() {
        val codes = listOf("en", "ur", "fr", "hi", "ar", "zh")
        assertEquals(codes, (1..6).map { getLanguage(it) })
        assertEquals((1..6).toList(), codes.map { getLanguageId(it) })
        assertEquals(LanguageIds.ARABIC, getLanguageId("ar"))
        // Unknown values fall back to English.
        assertEquals("en", getLanguage(0))
        assertEquals(LanguageIds.ENGLISH, getLanguageId("de"))
    }
}
