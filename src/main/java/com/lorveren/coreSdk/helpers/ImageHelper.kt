/*
 * Loads brand logos into ImageViews and builds their sized CDN URLs. setDefaultIcon either shows a
 * bundled drawable at once, or adds height and width query parameters of 80 to the given URL. It
 * then downloads that URL off the main thread through URL.toBitmap and posts the bitmap to the
 * view on the main dispatcher. DealResponse.logoURL builds the same sized URLs for deals.
 */
package com.lorveren.coreSdk.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.lorveren.coreSdk.R
import com.lorveren.coreSdk.types.DealResponse
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Logo
private const val LOGO_WIDTH = 80
private const val LOGO_HEIGHT = 80

private fun getDefaultIcon(context: Context, iconId: Int? = null): Drawable? {
    return if (iconId == null)
        ContextCompat.getDrawable(context, R.drawable.logo)
    else
        ContextCompat.getDrawable(context, iconId)
}

private fun ImageView.setIcon(
    iconId: Int? = null
) {
    setImageDrawable(getDefaultIcon(context, iconId))
}

fun ImageView.setDefaultIcon(iconUrl: String?, iconId: Int? = null) {
    if (iconUrl == null) {
        // An iconId of 0 is treated like no id, so the library logo is shown instead.
        if (iconId == null || iconId != 0)
            setIcon(iconId)
        else setIcon()
        return
    }

    // Example: "cdn/x.png" becomes "cdn/x.png?height=80&width=80".
    val uri: Uri.Builder? = Uri.parse(iconUrl).buildUpon()
    uri?.appendQueryParameter("height", LOGO_HEIGHT.toString())?.appendQueryParameter(
        "width",
        LOGO_WIDTH.toString()
    )
    val logoURL = uri?.build().toString()

    try {
        val url = URL(logoURL)
        // The download runs on the default dispatcher. If toBitmap returns null, the library logo
        // is used, not the caller's iconId.
        val bitmap = GlobalScope.async {
            var logoBitmap = url.toBitmap()
            if (logoBitmap == null) {
                logoBitmap = getDefaultIcon(context)?.toBitmap()
            }

            logoBitmap
        }
        GlobalScope.launch(Dispatchers.Main) {
            setImageBitmap(bitmap.await())
        }

    } catch (e: IOException) {
        Log.d("kk", "Error, $e")
        setIcon()
    }
}

/**
 * Returns null when the stream cannot be opened or read, or when decodeStream cannot decode it.
 * The stream is closed either way.
 */
fun URL.toBitmap(): Bitmap? {
    return try {
        openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        Log.d("kk", "Error, $e")
        null
    }
}

fun DealResponse.logoURL(cdnURL: String): String {
    // Example: cdnURL "cdn" with logo "a.png" gives "cdn/a.png?height=80&width=80". A null or
    // empty logo gives the unsized placeholder "cdn/brand/logo/no-logo.png".
    return if (logo.isNullOrEmpty()) "$cdnURL/brand/logo/no-logo.png" else buildLogoUrl(
        logo!!,
        cdnURL
    )
}

private fun buildLogoUrl(logo: String, cdnUrl: String): String {
    return Uri.parse("$cdnUrl/$logo").buildUpon()
        .appendQueryParameter("height", LOGO_HEIGHT.toString())
        .appendQueryParameter("width", LOGO_WIDTH.toString())
        .build()
        .toString()
}
