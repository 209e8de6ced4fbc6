/*
 * Gson-mapped cashback deal for one store, whose coupon list may arrive under either of two JSON
 * keys.
 */
package com.lorveren.coreSdk.types

import com.google.gson.annotations.SerializedName

data class DealResponse(
    @SerializedName("id") val id: String,
    @SerializedName("storeName") val storeName: String,
    @SerializedName("cashback") val cashback: Double,
    @SerializedName("cashbackType") val cashbackType: String,
    @SerializedName("currency") val currency: String?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("couponCodesAndOffers") val couponCodesAndOffers: List<CouponAndOffer>?,
    @SerializedName("codes") val codes: List<CouponAndOffer>?,
    @SerializedName("date") var date: Long?,
){
    /**
     * Uses codes whenever it is non-null, even if empty, and falls back to couponCodesAndOffers
     * only when codes is null.
     */
    val codesAndOffers: List<CouponAndOffer>? get() = codes ?: couponCodesAndOffers
}
