package com.torritix.utilities

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the app's language (a code such as "en" or "ar") in its own preferences, apart from
 * PREFS_LANGUAGE_ID, and applies it to contexts. English until another language is set.
 */
object LocaleManager {
    private const val PREFS_NAME = "locale_prefs"
    private const val KEY_LANGUAGE = "language"
    private const val DEFAULT_LANGUAGE = "en"

    /**
     * Returns a context whose resources use the saved language (for attachBaseContext).
     */
    fun setLocale(context: Context): Context = updateResources(context, getLanguage(context))

    /**
     * Saves language and returns a context using it. Screens already open keep the old one
     * until they are recreated.
     */
    fun setNewLocale(context: Context, language: String): Context {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANGUAGE, language).commit()
        return updateResources(context, language)
    }

    /**
     * The saved language code; English when none is saved or there is no context.
     */
    fun getLanguage(context: Context?): String {
        return context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ?.getString(KEY_LANGUAGE, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
    }

    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
