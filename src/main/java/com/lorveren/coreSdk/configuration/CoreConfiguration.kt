/*
 * Groups API, CDN, user and charity settings; user defaults to present, charity to absent.
 */
package com.lorveren.coreSdk.configuration

data class CoreConfiguration(
    val api: ApiConfiguration = ApiConfiguration(),
    val cdn: CDNConfiguration = CDNConfiguration(),
    val user: UserConfiguration? = UserConfiguration(),
    val charity: CharityConfiguration? = null
)
