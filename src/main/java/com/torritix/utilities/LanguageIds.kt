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
