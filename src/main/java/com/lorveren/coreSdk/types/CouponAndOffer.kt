/*
 * Gson-mapped coupon code or offer: required code and summary, optional tracking link, nullable
 * active flag.
 */
package com.lorveren.coreSdk.types

import com.google.gson.annotations.SerializedName

data class CouponAndOffer(
    @SerializedName("trackingLink") val trackingLink: String?,
    @SerializedName("code") val code: String,
    @SerializedName("summary") val summary: String,
    @SerializedName("active") var active: Boolean? = false
)
