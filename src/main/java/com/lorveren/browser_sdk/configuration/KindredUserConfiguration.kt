/*
 * Optional user currency and country, each nullable, passed unchanged into the core
 * UserConfiguration.
 */
package com.lorveren.browser_sdk.configuration

@Deprecated(
    "This class will not be available in the next major version. Please use the setUserCountry and setUserCurrency override functions instead."
)
data class KindredUserConfiguration(
    val userCurrency: String?,
    val userCountry: String?
)
