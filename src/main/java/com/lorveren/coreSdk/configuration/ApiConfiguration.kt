/*
 * Holds the API base URL, client credentials, shared key and authentication mode.
 */
package com.lorveren.coreSdk.configuration

data class ApiConfiguration(
    val urlBase: String = "https://api-partners.example",
    val clientID: String = "",
    val clientSecret: String = "",
    val sharedKey: String = "",
    val mode: AuthMode = AuthMode.PARTNERS
) {

    enum class AuthMode {
        INTERNAL,
        PARTNERS
    }

    /**
     * Plain string concatenation with no separator, so path must supply any leading slash.
     */
    fun url(path: String): String {
        return urlBase + path
    }
}
