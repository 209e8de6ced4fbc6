/*
 * Extends the authentication settings with user, device and mode preferences, and turns them into
 * request paths and query strings. A define method resolves each of currency and country. It takes
 * the configured value first, then the value already stored, then the caller's default, and last
 * the phone's SIM or network country, falling back to the device locale. The search query reads
 * the stored country, so defineUserCountry should run before getDealSearchRequestParams. SDK mode
 * is on unless false is stored, and it switches both the search and click endpoints to their
 * partner paths.
 */
package com.lorveren.coreSdk.settings

import android.content.Context
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import com.lorveren.coreSdk.configuration.CoreConfiguration
import java.io.IOException
import java.util.Currency
import java.util.Locale
import java.util.UUID

private const val PAGE_SIZE = 5
private const val PAGE = 1

open class CoreSettings(context: Context, val coreConfiguration: CoreConfiguration) :
    AuthCoreSettings(context) {

    companion object {

        // SDK
        const val kkSDKMode = "KKSDKMode"

        // Android
        const val kkIconId = "KKIconId"

        // User
        const val kkCouponsOnly = "KKCouponsOnly"
        const val kkUserCurrency = "KKUserCurrency"
        const val kkUserCountry = "KKUserCountry"
        const val kkAutoActivationFallback = "KKAutoActivationFallback"

        // Service
        const val kkAnalyticsEnabled = "KKAnalyticsEnabled"
        const val kkFirstTimeService = "KKFirstTimeService"
        const val kkLastActiveCheck = "KKLastActiveCheck"

        // Charity
        const val kkCharityId = "KKCharityId"
        const val kkCharityShare = "KKCharityShare"
        const val AUTOMATIC_DEAL_ACTIVATION_KEY =
            "AUTOMATIC_DEAL_ACTIVATION_KEY"// This is the Automatic Deal activation key

        // Analytics
        const val analyticsExtensionActivated =
            "/partners/analytics/track/extensionActivated" // Start of service
        const val analyticsExtensionLatestActivity =
            "/partners/analytics/track/extensionLatestActivity" // Analytics to be tracked
        const val analyticsExtensionAutoDealActivationToggle =
            "/partners/analytics/track/extensionAutoDealActivationToggle"

        const val analyticsDealActivationFailure =
            "/partners/platform/dealreport" // Deal couldn't be activate automatically
    }

    override val context: Context = context

    // Android
    var iconId: Int
        get() = getItemInt(kkIconId)
        set(iconId) {
            setItem(kkIconId, iconId)
        }

    // User
    var userId: String?
        get() = getString(kkUserId, null).takeUnless { it.isNullOrEmpty() }
            ?: UUID.randomUUID().toString().also { userId = it }
        set(userId) {
            put(kkUserId, userId)
        }

    fun setCouponsOnly(value: Boolean) = setItem(kkCouponsOnly, value)

    val autoActivation: Boolean
        get() {
            // The automatic activation key overrides the fallback key only once it has been
            // stored. Until then the fallback key's value is used.
            return if (itemExist(key = AUTOMATIC_DEAL_ACTIVATION_KEY)) {
                getItemBoolean(key = AUTOMATIC_DEAL_ACTIVATION_KEY)
            } else {
                getItemBoolean(key = kkAutoActivationFallback)
            }
        }

    private fun isCouponsOnly() = getBoolean(kkCouponsOnly, false)

    fun isSDKMode(): Boolean = getBoolean(kkSDKMode, true)


    var userCurrency: String?
        get() = getItem(kkUserCurrency)
        /**
         * Only the define method below writes this value.
         */
        private set(currency) {
            setItem(kkUserCurrency, currency)
        }

    fun defineUserCurrency(defaultCurrencyCode: String?) {
        // Example: a configured "EUR" always overwrites the stored value. With nothing configured
        // and nothing stored, a default of "USD" is kept, and a null default falls through to the
        // telephony lookup.
        val currency = coreConfiguration.user?.userCurrency
        if (currency != null) userCurrency = currency
        if (userCurrency.isNullOrEmpty()) {
            if (defaultCurrencyCode.isNullOrEmpty()) userCurrency = getTelephonyCurrency()
            else userCurrency = defaultCurrencyCode
        }
    }

    private fun getTelephonyCurrency(): String {
        return try {
            val countryCode = getUserCountryTelephony(context)
            // Example: country "GB" yields "GBP". With no phone country, the device locale's
            // currency is used.
            if (countryCode.isNullOrEmpty()) Currency.getInstance(Locale.getDefault()).currencyCode
            else Currency.getInstance(Locale("", countryCode)).currencyCode
        } catch (e: Exception) {
            // A country without a currency, or a locale without a country, falls back to GBP.
            Log.d("kk", "Error, $e")
            "GBP"
        }
    }

    var userCountry: String?
        get() = getItem(kkUserCountry)
        private set(userCountry) {
            setItem(kkUserCountry, userCountry)
        }

    fun defineUserCountry(defaultCountryCode: String?) {
        val country = coreConfiguration.user?.userCountry
        if (country != null) userCountry = country
        if (userCountry.isNullOrEmpty()) {
            if (defaultCountryCode.isNullOrEmpty()) userCountry = getTelephonyCountry()
            else userCountry = defaultCountryCode
        }
    }

    private fun getTelephonyCountry(): String? {
        // A null or empty telephony result falls back to the device locale's country, which may
        // itself be empty.
        return when (val country = getUserCountryTelephony(context)) {
            null -> Locale.getDefault().country
            "" -> Locale.getDefault().country
            else -> country
        }
    }

    fun dealsSearchRequest(path: String): String {
        // Example: path "?term=x" gives "/campaigns/partners/v2/search?term=x" in SDK mode and
        // "/campaigns/deals/search?term=x" otherwise.
        return if (isSDKMode()) "/campaigns/partners/v2/search$path" else "/campaigns/deals/search$path"
    }

    /**
     * Example: "shoes" gives "?term=shoes&size=5&page=1&dealsWithCouponsOnly=false&location=GB";
     * only the first page of five results is requested. The term is encoded, so "a&b" stays one
     * term.
     */
    fun getDealSearchRequestParams(term: String): String {
        return "?term=${Uri.encode(term)}&size=$PAGE_SIZE" +
                "&page=$PAGE&dealsWithCouponsOnly=${isCouponsOnly()}" +
                "&location=$userCountry"
    }

    fun getUserCountryTelephony(context: Context): String? {
        try {
            val telephonyManager: TelephonyManager = getTelephonyManager(context)
            val simCountry: String? = telephonyManager.simCountryIso
            // Only two-letter codes are accepted, and they are uppercased, so "gb" becomes "GB".
            if (simCountry != null && simCountry.length == 2) { // SIM country code is available
                return simCountry.uppercase(Locale.US)
            } else if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                val networkCountry: String? = telephonyManager.networkCountryIso
                if (networkCountry != null && networkCountry.length == 2) {
                    return networkCountry.uppercase(Locale.US)
                }
            }
        } catch (e: IOException) {
            Log.d("kk", "Error, $e")
        }
        return null
    }

    fun activateDealRequest(): String {
        // SDK mode sends clicks to the partner endpoint; otherwise they go to the deal endpoint.
        return if (isSDKMode()) "/clicks/partners" else "/clicks/deal"
    }

    private fun getTelephonyManager(context: Context): TelephonyManager {
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
