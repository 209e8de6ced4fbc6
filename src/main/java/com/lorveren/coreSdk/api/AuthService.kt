/*
 * Gets an access and refresh token pair for the current user by posting a signed "partners-user"
 * grant to the token endpoint. The signature is a SHA-256 hex digest of the user id, the timestamp
 * and the shared key. The timestamp and signature are built on the caller's thread; the network
 * call and parsing run on a new thread. Both tokens are written into coreSettings before the
 * optional callback fires, and any failure only logs and leaves the stored tokens unchanged.
 */
package com.lorveren.coreSdk.api

import android.util.Log

import com.lorveren.coreSdk.settings.CoreSettings

import java.io.IOException
import java.math.BigDecimal
import java.security.MessageDigest

import kotlin.concurrent.thread
import kotlin.math.floor

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class AuthService(private val coreSettings: CoreSettings) {
    /**
     * Authorize the user within the SDK with partners user credentials
     *
     * @param callback: Optional callback function, will trigger after authentication has succeeded
     */
    fun sdkUserAuthentication(callback: (() -> Unit)? = null) {
        val apiConfiguration = coreSettings.coreConfiguration.api
        // Generate a unique signature for this user
        val sharedKey = apiConfiguration.sharedKey
        // Without a user id the method returns before any request is built, so the callback is
        // never invoked.
        val userId = coreSettings.userId ?: run {
            Log.d("kk", "No user id was given")
            return
        }
        // Flooring the millisecond count over ONE_SECOND_IN_MILLIS gives whole seconds as a
        // Double, whose string form can be exponential (2.0E9); BigDecimal.toPlainString writes
        // that out as 2000000000.
        val currentUnixTimestamp = BigDecimal(floor(System.currentTimeMillis() / ONE_SECOND_IN_MILLIS.toDouble()).toString()).toPlainString()
        // The same timestamp string is both signed and sent as a form field, so the two must stay
        // identical.
        val signature = generateSignature(userId, currentUnixTimestamp, sharedKey)

        val client = OkHttpClient()
        val formBody: RequestBody = FormBody.Builder()
            .add("grant_type", "partners-user")
            .add("client_id", apiConfiguration.clientID)
            .add("client_secret", apiConfiguration.clientSecret)
            .add("scope", "profile offline_access partners-user")
            .add("signature", signature)
            .add("timestamp", currentUnixTimestamp)
            .add("unique_id", userId)
            .add("currency", coreSettings.userCurrency ?: "USD")
            .build()

        val requestBuilder = Request.Builder()
            .url(apiConfiguration.url("/auth/connect/token"))
            .post(formBody)
            .header("Content-Type", "application/x-www-form-urlencoded")
        addAnalytics(requestBuilder, coreSettings.context)
        val request = requestBuilder.build()

        Log.d("kk", "request ${request.url} body ${request.body}")

        // Create Thread
        thread {
            // sdkUserAuthentication returns before this block runs, so callers learn of success
            // only through the callback.
            try {
                // execute() runs the call synchronously on the current thread
                client.newCall(request).execute().use { networkResponse ->
                    if (!networkResponse.isSuccessful) {
                        Log.d(
                            "kk",
                            "an error occurred whilst requesting partners authentication ${networkResponse.code}"
                        )
                        // A non-2xx status stores no tokens and skips the callback.
                        return@thread
                    }

                    val networkResponseBody = networkResponse.body!!.string()
                    Log.d("kk", "partners authentication response")

                    // Parsing the json response
                    val startJSONIndex = networkResponseBody.indexOf("{")
                    // Taking the text from the first "{" to the last "}" tolerates characters
                    // around the JSON; with no braces, substring throws IndexOutOfBoundsException,
                    // which is caught below.
                    val endJSONIndex = networkResponseBody.lastIndexOf("}") + 1
                    val jsonResponse = networkResponseBody.substring(startJSONIndex, endJSONIndex)
                    val tokenResponse = JSONObject(jsonResponse)
                    val accessToken = tokenResponse.getString("access_token")
                    // getString throws JSONException when either token is absent, so neither token
                    // is stored in that case.
                    val refreshToken = tokenResponse.getString("refresh_token")

                    // Set the access and refresh tokens to be used in future API requests
                    coreSettings.accessToken = accessToken
                    // Both tokens are set before the callback, so the callback sees them.
                    coreSettings.refreshToken = refreshToken
                    // The callback runs on the worker thread, not the caller's.
                    callback?.invoke()

                }
            } catch (e: IOException) {
                Log.d("kk", "Error, " + e)
                return@thread
            } catch (e: JSONException) {
                // A successful answer without the tokens stores nothing, like a failed one.
                Log.d("kk", "Error, " + e)
            } catch (e: IndexOutOfBoundsException) {
                Log.d("kk", "Error, " + e)
            }
        }

    }

    /**
     * Generates a unique SHA-256 signature for the user
     */
    private fun generateSignature(userId: String, currentUnixTimestamp: String, sharedKey: String): String {
        val signatureString = "$userId|$currentUnixTimestamp|$sharedKey"
        val signatureBytes = MessageDigest.getInstance("SHA-256").digest(signatureString.toByteArray())

        // Convert the byte array to hex string
        var signature = ""
        for (i in signatureBytes.indices) {
            // "%02x" renders each byte as two lowercase hex digits, with negative bytes shown
            // unsigned, giving 64 characters for the 32-byte digest.
            signature += String.format("%02x", signatureBytes[i])
        }

        return signature
    }
}

private const val ONE_SECOND_IN_MILLIS = 1000
