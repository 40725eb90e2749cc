/*
 * Reads and writes the app's strings and booleans in the private spUtils file, fetched through
 * Utils.app on each call. Writes use apply, so they show in memory at once and reach disk later.
 */
package com.soltetec.qianliexianform.utils.tool

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, in one SharedPreferences file. */
object SPStaticUtils {
    private val sp: SharedPreferences get() = Utils.app.getSharedPreferences("spUtils", Context.MODE_PRIVATE)

    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getString(key: String, defaultValue: String = ""): String = sp.getString(key, defaultValue) ?: defaultValue
    fun getBoolean(key: String, defaultValue: Boolean) = sp.getBoolean(key, defaultValue)
    fun remove(key: String) = sp.edit().remove(key).apply()
}
