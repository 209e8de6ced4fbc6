/*
 * Converts dates to and from minute-precision text in ISO_FORMAT, with a new formatter for each
 * call.
 */
package com.lorveren.coreSdk

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The 'Z' is a quoted literal, so times use the default zone.
 */
internal const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm'Z'"

internal fun Date.toISOString() : String {
    val sdf = SimpleDateFormat(ISO_FORMAT, Locale.getDefault())
    return sdf.format(this)
}

internal fun String.fromISOString() : Date {
    val sdf = SimpleDateFormat(ISO_FORMAT, Locale.getDefault())
    // Unparseable text makes parse throw.
    return sdf.parse(this)!!
}
