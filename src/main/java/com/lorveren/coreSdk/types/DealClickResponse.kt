/*
 * Gson-mapped response holding one nullable link from the JSON "link" key.
 */
package com.lorveren.coreSdk.types

import com.google.gson.annotations.SerializedName

data class DealClickResponse(
    @SerializedName("link") val link: String?
)
