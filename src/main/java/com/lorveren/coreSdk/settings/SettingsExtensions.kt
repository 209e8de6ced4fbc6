/*
 * Stores typed key-value settings in one private SharedPreferences file named by FILE_NAME, opened
 * once when the object is built. The public setItem, getItem, removeItem and itemExist calls pass
 * through to protected or private put/get helpers. Each write opens its own editor and commits
 * with apply, so a later read sees the value at once while the disk write finishes in the
 * background.
 */
package com.lorveren.coreSdk.settings

import android.content.Context
import android.content.SharedPreferences

abstract class SettingsExtensions(context: Context) {
    /**
     * Because the file name is fixed, instances built from any Context of the same app read and
     * write the same store.
     */
    val sharedPreferences: SharedPreferences =  sharedPreferences(context)

    private fun put(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    private fun put(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    protected fun put(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    private fun put(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    private fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    private fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    protected fun getString(key: String, defValue: String? = null): String? {
        return sharedPreferences.getString(key, defValue)
    }

    protected fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    fun setItem(key: String, value: String?) = put(key, value)
    fun setItem(key: String, value: Boolean) = put(key, value)
    fun setItem(key: String, value: Int) = put(key, value)
    /**
     * A missing key returns an empty string here, not the null that getString defaults to, unless
     * the caller passes null.
     */
    fun getItem(key: String, defValue: String? = ""): String? = getString(key, defValue)

    fun removeItem(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    /**
     * The default is nullable but force-unwrapped, so an explicit null throws before the store is
     * read; getItemInt does the same.
     */
    fun getItemBoolean(key: String, defValue: Boolean? = false): Boolean = getBoolean(key, defValue!!)

    fun getItemInt(key: String, defValue: Int? = 0): Int = getInt(key, defValue!!)

    fun itemExist(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    companion object {
        const val FILE_NAME = "kindred"

        fun sharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }
    }


}
