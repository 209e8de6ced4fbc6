/*
 * Keeps values as JSON in shared preferences under "name/key" keys, each wrapped in a CacheObject
 * holding the value's JSON and the second it was written. get unwraps an entry and drops it once
 * it is older than ttl seconds, set writes a fresh entry, and delete overwrites the key with null
 * through setItem.
 */
package com.lorveren.browser_sdk.services

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.lorveren.coreSdk.settings.SettingsExtensions

/**
 * Default ttl, in seconds to match now().
 */
const val ONE_HOUR = 3600L
const val ONE_SEC_MILLIS = 1000L

class SimpleCache<T>(context: Context, val name: String, val ttl: Long = ONE_HOUR): SettingsExtensions(context) {
    val gson = Gson()

    /**
     * Unix time in whole seconds, the unit of both timeAdded and ttl.
     */
    fun now(): Long {
        return System.currentTimeMillis() / ONE_SEC_MILLIS
    }

    inline fun <reified T> get(key: String): T? {
        val previous = sharedPreferences.getString(withCacheContainer(key), null)

        Log.d("kindred_debug:cache","Get by ${name} ${key} ${previous}")

        // What Gson yields for empty input; a stored value that parses to the same is treated as no value.
        val undefined: Any? = gson.fromJson("", T::class.java)
        var result: T? = null

        if(previous.isNullOrEmpty()) {
            // do nothing
        }else {
            try {
                val obj: CacheObject? = gson.fromJson(previous, CacheObject::class.java)
                // With ttl 3600 and now 10000, oldest is 6400, so an entry added at 6399 is
                // overwritten with null and get returns null, while one added at 6400 is still
                // read.
                val oldest = now() - ttl
                if (obj != null && obj.timeAdded < oldest) {
                    setItem(withCacheContainer(key), null)
                } else if (obj?.value != null) {
                    val value: T? = gson.fromJson(obj.value, T::class.java)
                    if(undefined != value){
                        result = value
                    }
                }

            } catch (e: Exception) {
                Log.e("kindred_debug:json", e.toString())
            }
        }

        return result
    }

    fun set(key: String, value: T?) {
        Log.d("kindred_debug:cache", "setting $name $key $value")
        // A null value still writes an entry with a timestamp, and get returns null for it.
        val valueAsString: String? = if(value == null) null else gson.toJson(value)
        val theEntry = CacheObject(valueAsString, now())

        setItem(withCacheContainer(key), gson.toJson(theEntry))
    }

    fun delete(key: String) {
        setItem(withCacheContainer(key), null)
    }

    /**
     * The name prefix keeps caches with different names from sharing keys in the same preferences.
     */
    fun withCacheContainer(key: String): String {
        return "$name/$key"
    }
}
