package com.lorveren.coreSdk.configuration

/**
 * Both fields are nullable, so callers may pass null instead of the defaults.
 */
data class UserConfiguration(
    // Currency code
    val userCurrency: String? = "GBP",
    // Country code
    val userCountry: String? = "GB"
)
