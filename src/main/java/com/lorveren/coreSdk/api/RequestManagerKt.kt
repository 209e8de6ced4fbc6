@file:JvmName("RequestManagerKt")

package com.lorveren.coreSdk.api

import android.content.Context
import android.util.Log
import com.lorveren.coreSdk.settings.AuthCoreSettings
import com.lorveren.coreSdk.settings.CoreSettings
import com.lorveren.coreSdk.settings.SettingsExtensions
import java.io.IOException
import okhttp3.Request

/**
 * These codes are passed as the first argument to onError.
 */
const val UNKNOWN_ERROR = 1
const val UNSUCCESSFUL_RESPONSE_ERROR = 2
const val DESERIALIZATION_ERROR = 3
const val BAD_LINK_ERROR = 4
const val AUTH_ERROR = 5

/**
 * Optional headers are only added when their preference is stored. If reading the settings throws
 * IOException, even kk_p is skipped and the request goes ahead anyway.
 */
fun addAnalytics(requestBuilder: Request.Builder, context: Context) {
    try {
        val sharedPreferences = SettingsExtensions.sharedPreferences(context)
        sharedPreferences.getString(AuthCoreSettings.kkPartnerId, null)?.also {
            requestBuilder.header("kk_pid", it)
        }

        requestBuilder.header("kk_p", "Android")

        sharedPreferences.getString(CoreSettings.kkUserCountry, null)?.also {
            requestBuilder.header("kk_cc", it)
        }

        sharedPreferences.getString(AuthCoreSettings.kkAppVersion, null)?.also {
            requestBuilder.header("kk_version", it)
        }
    } catch (e: IOException) {
        Log.d("kk", e.toString())
    }
}
