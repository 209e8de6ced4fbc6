/*
 * Gson-mapped record pairing a nullable stored string with its add time.
 */
package com.lorveren.browser_sdk.services

import com.google.gson.annotations.SerializedName

data class CacheObject(
    @SerializedName("value")
    val value: String?,
    @SerializedName("timeAdded")
    val timeAdded: Long
)
