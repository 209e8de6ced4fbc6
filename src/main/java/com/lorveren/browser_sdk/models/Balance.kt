/*
 * Gson model of a balance: three whole-number amounts plus the currency they are in.
 */
package com.lorveren.browser_sdk.models

import com.google.gson.annotations.SerializedName

data class Balance(
    @SerializedName("pending") val pending: Long,
    @SerializedName("available") val available: Long,
    @SerializedName("allTimeEarnings") val allTimeEarnings: Long,
    @SerializedName("currency") val currency: String
)
