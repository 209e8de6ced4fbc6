/*
 * Holds the settings the caller supplies and turns them into the core SDK's CoreConfiguration.
 * toCoreConfiguration splits the API settings into an ApiConfiguration and a CDNConfiguration, and
 * maps the optional user and charity settings across.
 */
package com.lorveren.browser_sdk.configuration

import com.lorveren.coreSdk.configuration.ApiConfiguration
import com.lorveren.coreSdk.configuration.CDNConfiguration
import com.lorveren.coreSdk.configuration.CharityConfiguration
import com.lorveren.coreSdk.configuration.CoreConfiguration
import com.lorveren.coreSdk.configuration.UserConfiguration

data class KindredAccessibilityServiceConfiguration(
    val api: KindredApiConfiguration = KindredApiConfiguration(),
    @Deprecated(
        "This class will not be available in the next major version. Please use the setUserCountry and setUserCurrency override functions instead."
    )
    val user: KindredUserConfiguration? = null,
    val features: KindredFeaturesConfiguration = KindredFeaturesConfiguration(false, false, false),
    val charity: KindredCharityConfiguration? = null
) {
    fun toCoreConfiguration(): CoreConfiguration {
        val coreApi = ApiConfiguration(api.urlBase, api.clientID, api.clientSecret, api.sharedKey)
        val coreCDN = CDNConfiguration(api.cdnUrl)
        // A UserConfiguration is always built; when user is null, both its currency and country
        // are null.
        val userCoreConfiguration = UserConfiguration(
            user?.userCurrency,
            user?.userCountry
        )
        return CoreConfiguration(
            coreApi,
            coreCDN,
            userCoreConfiguration,
            charity?.let {
                // Built only when charity is set; otherwise the fourth argument is null.
                CharityConfiguration(
                    it.charityId,
                    it.charityShare
                )
            }
        )
    }
}
