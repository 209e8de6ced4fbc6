package com.lorveren.coreSdk.configuration

/**
 * Both fields default to empty or zero; no share range is enforced here.
 */
data class CharityConfiguration(
    // The charity id
    val charityId: String = "",
    // The share that goes to the charity
    val charityShare: Int = 0
)
