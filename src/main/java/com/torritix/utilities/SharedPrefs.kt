package com.torritix.utilities

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * The app's one SharedPreferences file. AppController sets it up with the application context;
 * after that with(anything) and get() return the same instance. Objects are stored as JSON.
 */
class SharedPrefs private constructor(private val appContext: Context) {

    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun save(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun save(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Kept as the raw bits of the double, so no precision is lost.
     */
    fun save(key: String, value: Double) =
        prefs.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()

    /**
     * Any other object is saved as its JSON; null removes the key.
     */
    fun save(key: String, value: Any?) {
        if (value == null) prefs.edit().remove(key).apply()
        else prefs.edit().putString(key, Gson().toJson(value)).apply()
    }

    fun getString(key: String, defaultValue: String): String =
        prefs.getString(key, defaultValue) ?: defaultValue

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    /**
     * The object saved as JSON under key, or null when none is saved.
     */
    fun <T> getObject(key: String, clazz: Class<T>): T {
        return Gson().fromJson(prefs.getString(key, null), clazz)
    }

    /**
     * Clears every saved value (used on logout).
     */
    fun removeAll() = prefs.edit().clear().apply()

    /**
     * Called on logout. Nothing registers change listeners, so there are none to remove.
     */
    fun removeAllSharedPrefsChangeListeners() {}

    companion object {
        private const val PREFS_NAME = "torritix_prefs"

        private var instance: SharedPrefs? = null

        /**
         * The shared instance, created from the context on first use; later calls may pass null.
         * A context of another Application (a new process under test) makes a new instance.
         */
        @JvmStatic
        @Synchronized
        fun with(context: Context?): SharedPrefs {
            val current = instance
            val appContext = context?.applicationContext ?: context
            if (current != null && (appContext == null || current.appContext === appContext)) return current
            return SharedPrefs(appContext!!).also { instance = it }
        }

        @JvmStatic
        fun get(): SharedPrefs = instance ?: throw IllegalStateException("SharedPrefs.with(context) not called yet")
    }
}
