/*
 * Reads and writes the private preferences file named callshow through AppHolder's Application.
 */
package common.util.core

import android.content.Context
import com.zadpa.akdkmg.AppHolder

/**
 * The app's key-value store, kept in SharedPreferences.
 */
object SpUtils {

    private val prefs get() = AppHolder.app().getSharedPreferences("callshow", Context.MODE_PRIVATE)

    /**
     * Booleans stay booleans, and other values are stored as text (3 reads back "3"); null removes
     * the key.
     */
    fun put(key: String, value: Any?) {
        if (value is Boolean) prefs.edit().putBoolean(key, value).apply()
        else prefs.edit().putString(key, value?.toString()).apply()
    }

    fun get(key: String): String? = prefs.getString(key, null)

    fun getString(key: String): String = get(key) ?: ""

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
}
