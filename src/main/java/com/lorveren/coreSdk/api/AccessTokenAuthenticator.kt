package com.lorveren.coreSdk.api

import android.util.Log

import com.lorveren.coreSdk.configuration.ApiConfiguration
import com.lorveren.coreSdk.settings.AuthCoreSettings

import java.io.IOException

import okhttp3.Authenticator
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Route

import org.json.JSONException
import org.json.JSONObject

/**
 * Authenticator definition
 * Handles refreshing the access token when OkHttp asks for authentication of a bearer request.
 * OkHttp retries the failed request with the returned request carrying the new token.
 */
class AccessTokenAuthenticator(private val apiConfiguration: ApiConfiguration, private val authCoreSettings: AuthCoreSettings):
    Authenticator {

    /**
     * Returning null makes OkHttp give up and pass this 401 response back to the caller unchanged.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        // grab the old access token
        val oldAccessToken = authCoreSettings.accessToken
        // Only requests that were sent with a bearer header are retried. Without a stored token
        // there is nothing to compare against after the lock.
        if (!isRequestWithAccessToken(response) || oldAccessToken == null) return null

        Log.d("kk", "this is the access token")
        // Locking this instance makes concurrent 401s queue behind one refresh. Each waiter then
        // re-reads the stored token in handleAuth.
        synchronized(this) { return handleAuth(oldAccessToken, response.request) }
    }

    // Handle any auth logic inside the request
    private fun handleAuth(oldAccessToken: String, request: Request): Request? {
        // Re-read under the lock, because another thread may have stored a fresh token while this
        // one waited.
        val accessToken = authCoreSettings.accessToken

        // Saved token differs from the one used - it was already refreshed, so reuse it
        if (oldAccessToken != accessToken) {
            // If the stored token was cleared to null, this gives up instead of retrying.
            return accessToken?.let { newRequestWithAccessToken(request, it) }
        }

        val newAccessToken = refreshAccessToken() ?: return null
        return newRequestWithAccessToken(request, newAccessToken)
    }

    private fun isRequestWithAccessToken(response: Response): Boolean {
        val accessToken = response.request.header("Authorization")
        return accessToken != null && accessToken.startsWith("Bearer")
    }

    /**
     * header() replaces any existing Authorization value rather than adding a second one.
     */
    private fun newRequestWithAccessToken(request: Request, accessToken: String): Request {
        return request.newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()
    }

    // Synchronously fetch new access token using refresh token
    private fun refreshAccessToken(): String? {
        // A default client has no authenticator, so a 401 from the refresh call does not re-enter
        // authenticate.
        val client = OkHttpClient()
        val refreshToken = authCoreSettings.refreshToken
        if (refreshToken == null) return null

        val formBody: RequestBody = FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("client_id", apiConfiguration.clientID)
            .add("client_secret", apiConfiguration.clientSecret)
            .add("scope", "profile offline_access partners-user")
            .add("refresh_token", refreshToken)
            .build()

        Log.d("kk", "refresh token")
        val requestBuilder = Request.Builder()
            .url(apiConfiguration.url("/auth/connect/token"))
            .post(formBody)
            .header("Content-Type", "application/x-www-form-urlencoded")
        addAnalytics(requestBuilder, authCoreSettings.context)
        val request = requestBuilder.build()
        Log.d("kk", "request ${request.url} body ${request.body}")

        try {
            // use() closes the response on every return path.
            client.newCall(request).execute().use { networkResponse ->
                if (!networkResponse.isSuccessful) {
                    Log.d("kk", "an error occurred refreshing access token ${networkResponse.code}")
                    return null
                }

                val networkResponseBody = networkResponse.body!!.string()
                Log.d("kk", "refreshed access token")

                // Parsing the json response
                val startJSONIndex = networkResponseBody.indexOf("{")
                // This keeps only the text from the first "{" to the last "}", so "xx{...}yy"
                // becomes "{...}".
                val endJSONIndex = networkResponseBody.lastIndexOf("}") + 1
                val jsonResponse = networkResponseBody.substring(startJSONIndex, endJSONIndex)
                val refreshedAccessToken = JSONObject(jsonResponse).getString("access_token")

                // Update the new access token
                authCoreSettings.accessToken = refreshedAccessToken
                // The token is stored before returning, so waiting threads see it differs from
                // their old token and reuse it.
                return refreshedAccessToken
            }
        } catch (e: IOException) {
            Log.d("kk", "Error, " + e)
            return null
        } catch (e: JSONException) {
            // A successful answer without a token gives up, like a refused refresh.
            Log.d("kk", "Error, " + e)
            return null
        } catch (e: IndexOutOfBoundsException) {
            Log.d("kk", "Error, " + e)
            return null
        }
    }
}
