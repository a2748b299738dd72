package com.torritix.utilities

/**
 * The ids run 1 to 6 with no gaps, and none is 0.
 */
object LanguageIds {
    val ENGLISH = 1
    val URDU = 2
    val FRENCH = 3
    val HINDI = 4
    val ARABIC = 5
    val CHINESE = 6
}

/**
 * Language codes by LanguageIds id.
 */
private val LANGUAGE_CODES = mapOf(
    LanguageIds.ENGLISH to "en",
    LanguageIds.URDU to "ur",
    LanguageIds.FRENCH to "fr",
    LanguageIds.HINDI to "hi",
    LanguageIds.ARABIC to "ar",
    LanguageIds.CHINESE to "zh"
)

/**
 * The language code of a LanguageIds id; English for an unknown id.
 */
fun getLanguage(languageId: Int): String = LANGUAGE_CODES[languageId] ?: "en"

/**
 * The LanguageIds id of a language code; ENGLISH for an unknown code.
 */
fun getLanguageId(language: String?): Int =
    LANGUAGE_CODES.entries.firstOrNull { it.value == language }?.key ?: LanguageIds.ENGLISH
