// Stand-in for MMKV (com.tencent.mmkv): the served library is native code (libmmkv.so) that cannot load on the JVM; only the members this app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * A key-value store per id, kept in the Android SharedPreferences file named after the id, in the
 * context given to [initialize]. Writes are committed at once, so every instance with the same id,
 * and the next start of the app, read the same values.
 */
class MMKV private constructor(private val id: String) {

    private val prefs: SharedPreferences
        get() = (appContext ?: throw IllegalStateException("MMKV.initialize(context) was not called"))
            .getSharedPreferences(id, Context.MODE_PRIVATE)

    /** Stores a String; null removes the key. */
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    @JvmOverloads
    fun decodeString(key: String, defaultValue: String? = null): String? =
        read(defaultValue) { getString(key, defaultValue) }

    @JvmOverloads
    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean =
        read(defaultValue) { getBoolean(key, defaultValue) }

    @JvmOverloads
    fun decodeLong(key: String, defaultValue: Long = 0L): Long = read(defaultValue) { getLong(key, defaultValue) }

    /** A value stored under another type reads as the default. */
    private inline fun <T> read(defaultValue: T, get: SharedPreferences.() -> T): T =
        try {
            prefs.get()
        } catch (e: ClassCastException) {
            defaultValue
        }

    companion object {
        @Volatile
        private var appContext: Context? = null

        /** Binds every store to [context]'s application; returns the folder the stores live in. */
        @JvmStatic
        fun initialize(context: Context): String {
            val app = context.applicationContext ?: context
            appContext = app
            // The library returns its own mmkv folder under the app's files folder; this returns
            // the SharedPreferences folder.
            return app.applicationInfo.dataDir + "/shared_prefs"
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV = MMKV(mmapID)
    }
}
