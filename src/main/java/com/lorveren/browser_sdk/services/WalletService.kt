/*
 * Reports through a callback whether the user's balance has grown since the last fetch. The last
 * Balance is kept in shared preferences under WALLET_KEY as a BalanceUpdate stamped in seconds. A
 * cached fetch younger than ten minutes answers false without a request. Otherwise the balance is
 * requested, compared with the cached one, and stored as the new cache before the callback runs.
 */
package com.lorveren.browser_sdk.services

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.lorveren.browser_sdk.helpers.KindredSettings
import com.lorveren.browser_sdk.models.Balance
import com.lorveren.browser_sdk.models.BalanceUpdate
import com.lorveren.coreSdk.api.RequestManager
import com.lorveren.coreSdk.settings.CoreSettings
import com.lorveren.coreSdk.settings.SettingsExtensions

class WalletService(context: Context, coreSettings: CoreSettings): SettingsExtensions(context) {
    private val gson = Gson()
    /**
     * Both are built on first use, so a call answered from the fresh cache creates neither.
     */
    private val requestManager by lazy { RequestManager(coreSettings.coreConfiguration.api, coreSettings) }
    private val kindredSettings by lazy { KindredSettings(context, coreSettings.coreConfiguration) }

    fun hasBalanceChanged(callback: (Boolean) -> Unit) {
        val latest: BalanceUpdate? = this.getLatestBalanceCache()

        val hasLocalCache = latest != null;
        val fetchedOnDate = latest?.updatedOn
        if (hasLocalCache) {
            Log.d("kindred_debug:wallet", "$latest $TEN_MINUTES ${now()} ${now() - fetchedOnDate!!}")
        }
        // True only when a cached entry exists and was fetched under 600 seconds ago: fetched at
        // 1000 and now 1500 gives 500 < 600, so no request is made.
        val tenMinutesPassed = hasLocalCache && (now() - fetchedOnDate!! < TEN_MINUTES)

        if(tenMinutesPassed){
            return callback(false)
        }

        requestManager.get(kindredSettings.balanceRequest(), true, { updated: Balance? ->
            Log.d("kindred_debug:wallet", updated.toString())
            var changed = false

            // No response leaves the cache untouched and reports no change.
            if (updated == null) {
                return@get callback(false)
            }

            val latestBalance = latest?.balance
            // With no cached balance, changed stays false on a first fetch, though that balance is
            // still cached below. A rise in allTimeEarnings or pending counts as a change, and any
            // decrease does not.
            if (latestBalance != null) {
                if (latestBalance.allTimeEarnings < updated.allTimeEarnings || latestBalance.pending < updated.pending) {
                    changed = true
                }else {
                    changed = false
                }
            }

            // Stamping with the current time restarts the ten-minute window whether or not the
            // balance changed.
            val stringValue = gson.toJson(BalanceUpdate(updated, now()))
            setItem(WALLET_KEY, stringValue)

            return@get callback(changed)
        }, { code, errorCode ->
            Log.d("kindred_debug:wallet", "Error: $errorCode")

            // The error path writes nothing, so the old timestamp stays past the window and the
            // next call requests again.
            return@get callback(false)
        }, Balance::class.java)
    };

    private fun getLatestBalanceCache(): BalanceUpdate? {
        val result: String? = sharedPreferences.getString(WALLET_KEY, null)

        if(result.isNullOrEmpty()) {
            return null;
        }

        return gson.fromJson(result, BalanceUpdate::class.java);
    }

    private fun now(): Long {
        return System.currentTimeMillis() / ONE_SEC_MILLIS
    }

    companion object {
        const val WALLET_KEY = "KINDRED_WALLET"
        /**
         * Seconds, compared against now().
         */
        const val TEN_MINUTES = 10 * 60
    }
}
