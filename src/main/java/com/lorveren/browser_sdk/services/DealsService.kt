/*
 * Activates deals, looks up deals by domain, and keeps per-domain interaction state, all through a
 * lazily built RequestManager and three SimpleCache stores. Deal activation posts the deal id plus
 * device details; a null response or any request error is not passed to the caller but reported to
 * an analytics endpoint with a reason code. Domain lookups check the deal cache first and fall
 * back to the network, caching every outcome, including failures, as a placeholder deal with an
 * empty id. The two interaction caches are plain get/set stores with a shorter lifetime than the
 * deal cache.
 */
package com.lorveren.browser_sdk.services

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.lorveren.browser_sdk.helpers.KindredSettings
import com.lorveren.browser_sdk.models.DealSummary
import com.lorveren.coreSdk.api.AUTH_ERROR
import com.lorveren.coreSdk.api.BAD_LINK_ERROR
import com.lorveren.coreSdk.api.DESERIALIZATION_ERROR
import com.lorveren.coreSdk.api.RequestManager
import com.lorveren.coreSdk.api.UNKNOWN_ERROR
import com.lorveren.coreSdk.api.UNSUCCESSFUL_RESPONSE_ERROR
import com.lorveren.coreSdk.settings.CoreSettings
import com.lorveren.coreSdk.types.DealClickResponse
import java.io.IOException

/**
 * Reason codes sent as reasonId in failure reports; activateDeal chooses one from the
 * RequestManager error constant.
 */
const val BROKEN_LINK = 1
const val INCORRECT_LINK = 3
const val OTHER_ERROR = 5

class DealsService(val context: Context, private val coreSettings: CoreSettings) {

    /**
     * Built on first use, so the constructor does no I/O; every request goes through this one
     * instance.
     */
    private val requestManager: RequestManager by lazy {
        RequestManager(coreSettings.coreConfiguration.api, coreSettings)
    }

    private val kindredSettings: KindredSettings by lazy {
        KindredSettings(context, coreSettings.coreConfiguration)
    }

    /**
     * Keyed by domain; holds real lookup results and emptyDeal placeholders alike.
     */
    private val dealsCache: SimpleCache<DealSummary> by lazy {
        SimpleCache<DealSummary>(context, "DOMAIN_LOOKUP", TWENTY_FOUR_HOURS)
    }

    /**
     * Separate store names keep ordinary and checkout interactions for the same domain from
     * overwriting each other.
     */
    private val interactionCache: SimpleCache<Interaction> by lazy {
        SimpleCache<Interaction>(context, "DEAL_INTERACTION", TWENTY_THREE_HOURS)
    }

    private val checkoutInteractionCache: SimpleCache<Interaction> by lazy {
        SimpleCache<Interaction>(context, "CHECKOUT_DEAL_INTERACTION", TWENTY_THREE_HOURS)
    }

    /**
     * The callback fires only for a non-null parsed response; on failure the caller hears nothing
     * back, and only a failure report is posted.
     */
    fun activateDeal(dealId: String, callback: (DealClickResponse) -> Unit) {
        requestManager.post(
            kindredSettings.activateDealRequest(),
            getActivateDealParams(dealId),
            true,
            { it: DealClickResponse? ->
                Log.d("kindred_debug:service", "starting a service response: $it")
                // A successful call with no parsable body is reported as BROKEN_LINK with a fixed
                // message.
                if (it == null) {
                    postDealActivationFailure(dealId, BROKEN_LINK, "Unable to to parse JSON response")
                } else {
                    callback(it)
                }
            },
            { reason, message ->
                var reasonId = OTHER_ERROR
                // Mapping: UNSUCCESSFUL_RESPONSE_ERROR gives INCORRECT_LINK, DESERIALIZATION_ERROR or
                // BAD_LINK_ERROR give BROKEN_LINK, and UNKNOWN_ERROR, AUTH_ERROR or any other value
                // give OTHER_ERROR. On this path the callback is not invoked either.
                if (reason != null && reason == UNKNOWN_ERROR) {
                    reasonId = OTHER_ERROR;
                } else if (reason != null && reason == AUTH_ERROR) {
                    reasonId = OTHER_ERROR;
                } else if (reason != null && reason == UNSUCCESSFUL_RESPONSE_ERROR) {
                    reasonId = INCORRECT_LINK;
                } else if (reason != null && reason == DESERIALIZATION_ERROR || reason != null && reason == BAD_LINK_ERROR) {
                    reasonId = BROKEN_LINK;
                }

                postDealActivationFailure(dealId, reasonId, message)
            },
            DealClickResponse::class.java
        )
    }

    /**
     * Both defaults are null, but the only callers pass both values.
     */
    private fun postDealActivationFailure(
        id: String,
        reasonId: Int? = null,
        activationErrorMessage: String? = null
    ) {
        // Values are nullable, so errorMessage and userLocation can be sent as null; otherDeal and
        // comments are always empty strings.
        val params = mapOf(
            "dealId" to id,
            "otherDeal" to "",
            "reasonId" to reasonId,
            "comments" to "",
            "errorMessage" to activationErrorMessage,
            "userLocation" to coreSettings.userCountry,
            "source" to "Android",
        )

            // Fire-and-forget: both outcomes are only logged, with no retry and no signal back to
            // activateDeal.
            requestManager.post(
                CoreSettings.analyticsDealActivationFailure,
                params,
                true,
                {
                    Log.d("kindred_debug:analytics", "starting a service response: $it")
                },
                { _, message ->
                    Log.d("kindred_debug:analytics", "Error: $message")
                },
                Unit::class.java
            )
    }

    /**
     * Returns a mutable map so the nested analytics map can be added after creation; campaignId
     * carries the deal id.
     */
    private fun getActivateDealParams(id: String): MutableMap<String, Any?> {
        val params = mutableMapOf<String, Any?>(
            "campaignId" to id
        )

        // Only IOException is caught; if one occurs the request goes out with campaignId alone.
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val carrierName = telephonyManager.simOperatorName

            val analytics = mutableMapOf(
                "browser" to "Chrome", //TODO get browser information
                "carrier" to carrierName,
                "manufacturer" to Build.MANUFACTURER,
                "modelName" to Build.MODEL,
                "source" to "Android",
                "countryCode" to coreSettings.userCountry,
);

            params["analytics"] = analytics
        } catch (e: IOException) {
            Log.d("kk", "Error, " + e)
        }

        return params
    }

    /**
     * An empty domain answers null at once, touching neither the cache nor the network.
     */
    fun findDeal(domain: String, callback: (DealSummary?) -> Unit) {
        if (domain.isEmpty()) {
            callback(null)
            return
        }

        // Cached entries older than the cache TTL are dropped; an entry equal to an empty parse counts as absent
        // An expired or unreadable entry is a miss, so a network lookup follows.
        val deal = this.dealsCache.get<DealSummary>(domain)

        if (deal != null) {
            // An empty id marks a cached negative result, so a domain with no deal answers null
            // without a request until the entry expires.
            if (deal.id.isEmpty()) {
                callback(null)
            } else {
                callback(deal)
            }
        } else {
            // Success caches the response, or emptyDeal if it is null. An error caches emptyDeal
            // and answers null.
            requestManager.get(
                kindredSettings.dealsLookupRequest(domain),
                true,
                { it: DealSummary? ->
                    Log.d("kindred_debug:service", "starting a service response: $it")
                    if (it == null) {
                        // Caching the placeholder keeps later calls off the network; this call
                        // still hands null to the callback.
                        dealsCache.set(domain, emptyDeal)
                    } else {
                        dealsCache.set(domain, it)
                    }

                    callback(it)
                },
                { _, message ->
                    dealsCache.set(domain, emptyDeal)
                    Log.d("kindred_debug:service", "Error: $message")
                    callback(null)
                },
                DealSummary::class.java
            )
        }
    }

    /**
     * Cache only, no network; unlike findDeal it returns emptyDeal itself rather than null, so
     * callers must check for an empty id.
     */
    fun findDealFromCache(domain: String): DealSummary? {
        return this.dealsCache.get<DealSummary>(domain)
    }

    /**
     * A null domain answers null without reading the cache.
     */
    fun getInteractionByDomain(domain: String?): Interaction? {
        if (domain == null) {
            return null
        }

        return this.interactionCache.get<Interaction>(domain)
    }

    /**
     * Removes the entry only from the ordinary interaction cache; checkout entries are left as
     * they are.
     */
    fun clearInteraction(domain: String) {
        this.interactionCache.delete(domain)
    }

    fun setInteraction(domain: String, interaction: Interaction) {
        this.interactionCache.set(domain, interaction)
    }

    /**
     * Checkout
     */
    fun getCheckoutInteraction(domain: String?): Interaction? {
        if (domain == null) {
            return null
        }

        return this.checkoutInteractionCache.get<Interaction>(domain)
    }

    fun setCheckoutInteraction(domain: String, interaction: Interaction) {
        this.checkoutInteractionCache.set(domain, interaction)
    }


    companion object {
        /**
         * 86400 and 82800 are the seconds in 24 and 23 hours, so interaction entries are given an
         * hour less than deal lookups.
         */
        const val TWENTY_FOUR_HOURS: Long = 86400
        const val TWENTY_THREE_HOURS: Long = 82800
        /**
         * The empty id is what findDeal tests to tell a cached negative from a real deal.
         */
        val emptyDeal = DealSummary("", "", "", 0.0, null, null, "", null, null)
    }
}
