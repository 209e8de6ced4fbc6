@file:JvmName("WindowKt")

package com.lorveren.browser_sdk

/**
 * Pixels above the bottom edge of the screen for the popup window.
 */
const val Y_PARAM_LOCATION = 150
