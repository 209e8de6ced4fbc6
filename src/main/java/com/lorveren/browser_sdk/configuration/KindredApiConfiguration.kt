/*
 * Holds the endpoint, client credentials and CDN settings, with preset URLs used when none are
 * given; toCoreApiConfiguration copies only urlBase, clientID, clientSecret and sharedKey, leaving
 * cdnUrl and mode behind.
 */
package com.lorveren.browser_sdk.configuration

import com.lorveren.coreSdk.configuration.ApiConfiguration

data class KindredApiConfiguration(
    val urlBase: String = "https://api-partners.example",
    val clientID: String = "",
    val clientSecret: String = "",
    val sharedKey: String = "",
    val cdnUrl: String = "https://cdn.example",
    val mode: AuthMode = AuthMode.PARTNERS
) {

    enum class AuthMode {
        INTERNAL, PARTNERS
    }

    fun toCoreApiConfiguration() = ApiConfiguration(
        urlBase = urlBase,
        clientID = clientID,
        clientSecret = clientSecret,
        sharedKey = sharedKey
    )
}
