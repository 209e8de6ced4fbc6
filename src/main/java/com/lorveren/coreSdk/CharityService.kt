/*
 * Compares the charity stored in settings with the one in the configuration and, if either id or
 * share differs, sends the configured values to the server in a PUT from a new thread.
 * setNewCharityInfo rereads the configuration and does nothing when no charity is configured.
 */
package com.lorveren.coreSdk

import android.util.Log
import com.lorveren.coreSdk.api.RequestManager
import com.lorveren.coreSdk.configuration.CharityConfiguration
import com.lorveren.coreSdk.settings.CoreSettings
import kotlin.concurrent.thread

internal class CharityService(
    private val coreSettings: CoreSettings
) {

    private val requestManager: RequestManager by lazy { RequestManager(
        coreSettings.coreConfiguration.api,
        coreSettings
    ) }

    fun configureCharityInformation() {

        val charityId = coreSettings.getItem(CoreSettings.kkCharityId)
        val charityShare = coreSettings.getItemInt(CoreSettings.kkCharityShare, 0)

        val kkCharityInfo: CharityConfiguration? = coreSettings.coreConfiguration.charity
        // Example: a stored share of 0 (the default) against a configured 10 triggers a send; with
        // no configured charity the share compares null with the stored value.
        if ((kkCharityInfo?.charityId != charityId) || (kkCharityInfo?.charityShare != charityShare)) {
            setNewCharityInfo()
        }
    }

    private fun setNewCharityInfo() {
        coreSettings.coreConfiguration.charity?.let { charityInfo ->
            val body: HashMap<String, Any?> = hashMapOf(
                "charityId" to charityInfo.charityId,
                "charityDonationPercentage" to charityInfo.charityShare,
            )

            // Sent from a background thread
            thread {
                // Both callbacks only log, so callers never learn the outcome.
                requestManager.put(
                    "/partners/platform/user/charity",
                    body,
                    true,
                    { response ->
                        Log.d("kindred_debug:charity", "Saved new charity Info")
                    },
                    { requested, reason ->
                        Log.d("kindred_debug:charity", "Error: $reason")
                    },
                    Unit::class.java
                )
            }
        }
    }
}
