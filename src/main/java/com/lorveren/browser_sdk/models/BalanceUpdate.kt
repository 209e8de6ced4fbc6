/*
 * Gson model that pairs a Balance with the Long updatedOn value.
 */
package com.lorveren.browser_sdk.models

import com.google.gson.annotations.SerializedName

data class BalanceUpdate(
    @SerializedName("balance") val balance: Balance,
    @SerializedName("updatedOn") val updatedOn: Long
)
