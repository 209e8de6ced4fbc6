/*
 * Gson model of one store deal, with nullable codes, logo, currency and rating, plus a check for
 * whether the deal pays cashback.
 */
package com.lorveren.browser_sdk.models

import com.google.gson.annotations.SerializedName
import com.lorveren.coreSdk.types.CouponAndOffer

data class DealSummary(
    @SerializedName("id") val id: String,
    @SerializedName("storeId") val storeId: String,
    @SerializedName("storeName") val storeName: String,
    @SerializedName("cashback") val cashback: Double,
    @SerializedName("codes") val codes: List<CouponAndOffer>?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("cashbackType") val cashbackType: String,
    @SerializedName("currency") val currency: String?,
    @SerializedName("earthmarkRating") val earthmarkRating: Float?
    ) {
    fun isCashback(): Boolean {
        // True only when cashback is above zero and cashbackType is non-empty and not "Click". For
        // example, 2.5 with type "Click" gives false, and 0.0 gives false whatever the type.
        return this.cashback > 0.0 && this.cashbackType.isNotEmpty() && this.cashbackType != "Click"
    }
}
