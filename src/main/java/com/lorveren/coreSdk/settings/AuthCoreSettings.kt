/*
 * Stores the access and refresh tokens, partner id and app version under fixed keys, through the
 * getString and put helpers of SettingsExtensions. It also holds the relative paths of the
 * one-time link endpoints.
 */
package com.lorveren.coreSdk.settings

import android.content.Context

open class AuthCoreSettings(context: Context) : SettingsExtensions(context) {

    companion object {
        // Access
        const val kkAccessToken = "KKAccessToken"
        const val kkRefreshToken = "KKRefreshToken"
        const val kkPartnerId = "KKPartnerId"

        // App
        const val kkUserId = "KKUserId"
        const val kkAppVersion = "KKAppVersion"

        const val oneTimeLinkRequest = "/auth/partners/generate-otl"

        /**
         * The id is inserted without encoding: "abc" gives "/auth/partners/otl?otlId=abc".
         */
        fun oneTimeLinkUrl(linkId: String): String {
            return "/auth/partners/otl?otlId=${linkId}"
        }
    }

    open val context: Context = context

    // Access
    var accessToken: String?
        get() = getString(kkAccessToken)
        set(accessToken) {
            put(kkAccessToken, accessToken)
        }

    var refreshToken: String?
        get() = getString(kkRefreshToken)
        set(refreshToken) {
            put(kkRefreshToken, refreshToken)
        }

    fun setPartnerId(partnerId: String) {
        put(kkPartnerId, partnerId)
    }

    fun setAppVersion(appVersion: String) {
        put(kkAppVersion, appVersion)
    }

    /**
     * Both tokens must be non-null and non-empty; either one alone counts as not authenticated.
     */
    fun isAuthenticationSet(): Boolean {
        return !accessToken.isNullOrEmpty() && !refreshToken.isNullOrEmpty()
    }

}
