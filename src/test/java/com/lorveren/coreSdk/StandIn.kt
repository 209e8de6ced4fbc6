package com.lorveren.coreSdk

import android.os.Looper
import com.brisatro.teamo.BuildConfig
import com.lorveren.coreSdk.configuration.ApiConfiguration
import com.lorveren.coreSdk.configuration.CDNConfiguration
import com.lorveren.coreSdk.configuration.CharityConfiguration
import com.lorveren.coreSdk.configuration.CoreConfiguration
import org.robolectric.Shadows.shadowOf
import partnersapi.PartnersApiServer

/** The SDK's configuration for the stand-in partners API, with the app's own keys. */
fun PartnersApiServer.configuration(charity: CharityConfiguration? = null, sharedKey: String = BuildConfig.AUTH_SHARED_KEY) =
    CoreConfiguration(
        api = ApiConfiguration(url(), BuildConfig.AUTH_CLIENT_ID, BuildConfig.AUTH_CLIENT_SECRET, sharedKey),
        cdn = CDNConfiguration(url()),
        charity = charity
    )

/** Runs the main looper until the condition holds, for five seconds at most. */
fun await(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}
