package com.lorveren.browser_sdk

import android.content.Context
import android.util.Log
import com.lorveren.coreSdk.api.RequestManager
import com.lorveren.coreSdk.fromISOString
import com.lorveren.coreSdk.settings.CoreSettings
import com.lorveren.coreSdk.settings.SettingsExtensions
import com.lorveren.coreSdk.toISOString
import java.util.Calendar

/**
 * Handles Events that need to be sent to our backend.
 *
 * That process should ONLY continue if Analytics has been enabled in the first place.
 */
class Analytics(private val requestManager: RequestManager, private val context: Context) : SettingsExtensions(context) {

    enum class AnalyticsExtensionType(val extensionURL: String) {
        ACTIVATED(CoreSettings.analyticsExtensionActivated),
        LATEST_ACTIVITY(CoreSettings.analyticsExtensionLatestActivity),
        AUTO_ACTIVATION(CoreSettings.analyticsExtensionAutoDealActivationToggle)
    }

    /**
     * This will be called in order to send us the daily bump analytics
     * The Status the user has for the extension
     * @param coreSettings the Core Settings
     */
    fun pushLatestActivityAnalytics(coreSettings: CoreSettings) {
        val currentTime = Calendar.getInstance()
        val currentDate = currentTime.time

        // now let's get our latest stored date at which the activity was last reported
        val kLastActiveDate = coreSettings.getItem(CoreSettings.kkLastActiveCheck, "")
        // A missing or empty stored date means activity was never reported, so it fires right
        // away. Otherwise it fires only once the stored due time has passed.
        if (kLastActiveDate.isNullOrEmpty() || currentDate > kLastActiveDate.fromISOString()) {

            // the stored date has passed, so we should update it
            // we increment the date by one day so this will only update daily

            currentTime.add(Calendar.DAY_OF_YEAR, 1)
            // The stored value is the next due time (now plus one day), not the last report time.
            // A report at 10:00 makes the next one due at 10:00 the following day.
            val newTime = currentTime.time

            // The date is saved before sending, so it advances even when analytics is disabled or
            // the request fails. Nothing retries until the next day.
            coreSettings.setItem(CoreSettings.kkLastActiveCheck, newTime.toISOString())
            pushAnalytics(AnalyticsExtensionType.LATEST_ACTIVITY)
        }
    }

    /**
     * This initiates the process for the push analytics, only if analytics has been enabled in the settings
     */
    fun pushAnalytics(analyticsType: AnalyticsExtensionType) {
        // Sending stays off unless this setting has been stored as true.
        if (getBoolean(CoreSettings.kkAnalyticsEnabled, false)) {
            analyticsRequest(analyticsType)
        }
    }

    /**
     * This is a generic helper function to process the actual request to our API
     */
    private fun analyticsRequest(analyticsType: AnalyticsExtensionType) {
        // Failures are only logged and never retried.
        requestManager.post(
            analyticsType.extensionURL,
            getApiAnalytics(analyticsType),
            true,
            { info: Unit ->
                // handle success here
                Log.d("kindred_debug:analytics", "starting a service response: $info")
            },
            { statusCode: Int?, message: String? ->
                // handle error here
                Log.d("kindred_debug:analytics", "Error: $message")
            }, Unit::class.java
        )
    }

    /**
     * This will build the Map representation of the analytics object we are going to send it over to our API
     */
    private fun getApiAnalytics(analyticsType: AnalyticsExtensionType): Map<String, Any> {
        val params: MutableMap<String, Any> = mutableMapOf(
            "userAgent" to "android/accessibility_service",
            "browser" to "android_chrome",
            "extensionVersion" to "3.1.0",
            "platform" to "Android"
        )

        // Only the auto-activation event carries this flag, and it is always true here.
        if (analyticsType == AnalyticsExtensionType.AUTO_ACTIVATION) {
            params["isFeatureActivated"] = true
        }

        return params
    }
}
