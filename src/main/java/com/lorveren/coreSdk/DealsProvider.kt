/*
 * Fetches deals for a search term and activates a chosen deal, both through a lazily built request
 * manager over the shared settings. getDeals reports null for a blank term, a failed request or a
 * null response, and the array otherwise. Its callback runs on whatever thread the request manager
 * calls back on. handleDealClick posts the campaign id, plus an optional tracking link, and hands
 * the returned link to its callback on the main thread.
 */
package com.lorveren.coreSdk

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lorveren.coreSdk.api.RequestManager
import com.lorveren.coreSdk.settings.CoreSettings
import com.lorveren.coreSdk.types.DealClickResponse
import com.lorveren.coreSdk.types.DealResponse

class DealsProvider(private val coreSettings: CoreSettings) {

    private val requestManager: RequestManager by lazy { RequestManager(
        coreSettings.coreConfiguration.api,
        coreSettings
    ) }

    /**
     * Bound to the main looper, so the deal-click callback runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun getDeals(term: String, callback: (Array<DealResponse>?) -> Unit) {
        // A blank term answers null at once, without sending a request.
        if (term.isBlank()) {
            callback(null)
            return
        }

        val url = coreSettings.dealsSearchRequest(coreSettings.getDealSearchRequestParams(term))
        requestManager.get(
            url,
            true,
            { response ->
                if (response != null) {
                    Log.d("kk", "number of deals ${response.count()} for $term")
                    callback(response)
                } else {
                    callback(null)
                }
            },
            { requested, reason ->
                Log.d("kindred_debug:service", "Error: $reason")
                callback(null)
            },
            Array<DealResponse>::class.java
        )
    }

    fun handleDealClick(deal: DealResponse, placementTrackingLink: String? = null, callback: (String) -> Unit) {
        val url = coreSettings.activateDealRequest()
        val body: HashMap<String, Any?> = hashMapOf(
            "campaignId" to deal.id
        )
        // A null or empty link leaves only campaignId in the body.
        if(!placementTrackingLink.isNullOrEmpty()) {
            body["OfferLink"] = placementTrackingLink
        }
        // On failure, or without a link, the callback is never invoked, so callers must not wait on it.
        requestManager.post(
            url,
            body,
            true,
            { response ->
                handler.post {
                    Log.d("kk", "Retrieved deal link ${response?.link}")
                    val link = response?.link ?: return@post
                    Log.d("kk", "Activating deal $link")
                    callback(link)
                }
            },
            { requested, reason ->
                Log.d("kindred_debug:service", "Error: $reason")
            },
            DealClickResponse::class.java
        )
    }
}
