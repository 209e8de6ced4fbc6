/*
 * Carries a charity id and its integer share, copied into the core CharityConfiguration.
 */
package com.lorveren.browser_sdk.configuration

data class KindredCharityConfiguration(
    val charityId: String = "",
    val charityShare: Int = 0
)
