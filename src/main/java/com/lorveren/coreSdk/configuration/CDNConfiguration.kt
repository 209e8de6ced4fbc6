/*
 * Holds the CDN base URL, defaulting to a fixed address.
 */
package com.lorveren.coreSdk.configuration

data class CDNConfiguration(
    val cdnUrl: String = "https://cdn.example"
)
