/*
 * Sends JSON requests over HTTP through one shared OkHttp client and reports each result to caller
 * callbacks, either as a parsed object or as an integer error code with a message. Each of get,
 * post and put resolves the URL through ApiConfiguration, adds a Bearer header from
 * AuthCoreSettings if asked to, adds analytics headers read from shared preferences, and then
 * enqueues the call. The client's interceptor and authenticator run on every call. Response bodies
 * are parsed with Gson into a class that is either passed in or taken from a reified type
 * parameter. Callbacks run on OkHttp's dispatcher thread, not the caller's thread.
 */
@file:JvmName("RequestManagerKt")

package com.lorveren.coreSdk.api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lorveren.coreSdk.configuration.ApiConfiguration
import com.lorveren.coreSdk.settings.AuthCoreSettings
import com.lorveren.coreSdk.settings.CoreSettings
import com.lorveren.coreSdk.settings.SettingsExtensions
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * These are the first argument to onError. BAD_LINK means URL resolution threw and nothing was
 * sent, AUTH means no tokens were stored, UNKNOWN means a transport failure, UNSUCCESSFUL means a
 * non-2xx status, and DESERIALIZATION means the body was not valid JSON for the target class.
 */
const val UNKNOWN_ERROR = 1
const val UNSUCCESSFUL_RESPONSE_ERROR = 2
const val DESERIALIZATION_ERROR = 3
const val BAD_LINK_ERROR = 4
const val AUTH_ERROR = 5

/**
 * Each preference-backed header is added only when its stored string is non-null, while the
 * platform header is always added. header() replaces any earlier value with the same name. Only
 * IOException is caught here, so other exceptions reach the request method that called it.
 */
fun addAnalytics(requestBuilder: Request.Builder, context: Context) {
    try {
        val sharedPreferences = SettingsExtensions.sharedPreferences(context)
        sharedPreferences.getString(AuthCoreSettings.kkPartnerId, null)?.also {
            requestBuilder.header("kk_pid", it)
        }

        requestBuilder.header("kk_p", "Android")

        sharedPreferences.getString(CoreSettings.kkUserCountry, null)?.also {
            requestBuilder.header("kk_cc", it)
        }

        sharedPreferences.getString(AuthCoreSettings.kkAppVersion, null)?.also {
            requestBuilder.header("kk_version", it)
        }
    } catch (e: IOException) {
        Log.d("kk", e.toString())
    }
}

class RequestManager(private val apiConfiguration: ApiConfiguration,
                     private val authCoreSettings: AuthCoreSettings) {

    /**
     * Parses every response body. Payload encoding in post and put uses a separate new Gson
     * instance instead.
     */
    val gson = Gson()
    /**
     * Built once per RequestManager, so all of its requests share one connection pool. OkHttp
     * calls the authenticator when a server answers with a 401 challenge.
     */
    private val client = OkHttpClient()
            .newBuilder()
            .addInterceptor(RequestHeaderInterceptor())
            .authenticator(AccessTokenAuthenticator(apiConfiguration, authCoreSettings))
            .build()

    /**
     * Authorization is added only when auth is true. Passing null or false sends the request
     * without a Bearer header.
     */
    fun <T> get(url: String,
                auth: Boolean? = true,
                onSuccess: (T) -> Unit,
                onError: (Int, String?) -> Unit,
                ofClass: Class<T>) {
        val requestBuilder = Request.Builder()
        try {
            // Any IllegalArgumentException from URL resolution, including OkHttp rejecting a
            // malformed URL, is reported as BAD_LINK_ERROR and the method returns before anything
            // is enqueued.
            requestBuilder.url(apiConfiguration.url(url))
        } catch (ex: IllegalArgumentException) {
            onError(BAD_LINK_ERROR, ex.message)
            return
        }

        // setAuthorization returns true after it has already reported AUTH_ERROR, so the method
        // returns here without sending.
        if (auth == true && setAuthorization(onError, requestBuilder)) return

        addAnalytics(requestBuilder, authCoreSettings.context)
        val request = requestBuilder.build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("kk", "Error, $e")
                e.printStackTrace()
                onError(UNKNOWN_ERROR, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including the exception thrown below.
                response.use {
                    Log.d("kk", "Response $response")
                    // onError is called first. The IOException then propagates out of onResponse
                    // to OkHttp, so onSuccess is never reached for a non-2xx status.
                    if (!response.isSuccessful) {
                        onError(UNSUCCESSFUL_RESPONSE_ERROR, response.message)
                        throw IOException("Unexpected code $response")
                    }
                    // string() reads the whole body into memory and can only be called once per
                    // response.
                    val responseString = response.body!!.string()
                    Log.d("kk", "Response $responseString")
                    try {
                        // An empty body makes Gson return null, and that null is passed to
                        // onSuccess as is.
                        val responseObject = gson.fromJson(responseString, ofClass)
                        onSuccess(responseObject)
                    } catch (ex: JsonSyntaxException) {
                        Log.d("kk", "Error, $ex")
                        onError(DESERIALIZATION_ERROR, ex.message)
                    }

                }
            }
        })
    }

    /**
     * Infers the target class from T at the call site, so get<String>(url, onSuccess = ...,
     * onError = ...) forwards String::class.java. The lambdas are noinline because they are stored
     * by the non-inline overload.
     */
    inline fun <reified T> get(url: String,
                               auth: Boolean? = true,
                               noinline onSuccess: (T) -> Unit,
                               noinline onError: (Int, String?) -> Unit) {
        get(url, auth, onSuccess, onError, T::class.java)
    }

    /**
     * Gson encodes the payload map as a JSON object and by default drops null entries, so
     * mapOf("a" to 1, "b" to null) is sent as {"a":1}. The response handling is the same as in
     * get.
     */
    fun <T> post(url: String,
                 payload: Map<String, Any?>,
                 auth: Boolean? = true,
                 onSuccess: (T) -> Unit,
                 onError: (Int, String?) -> Unit,
                 ofClass: Class<T>) {

        val json = Gson().toJson(payload)
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val requestBuilder = Request.Builder()
        try {
            // If url() throws, the builder with the body already attached is discarded and
            // BAD_LINK_ERROR is reported.
            requestBuilder.post(body).url(apiConfiguration.url(url))
        } catch (ex: IllegalArgumentException) {
            onError(BAD_LINK_ERROR, ex.message)
            return
        }

        if (auth == true && setAuthorization(onError, requestBuilder)) return

        addAnalytics(requestBuilder, authCoreSettings.context)
        val request = requestBuilder.build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("kk", "Error, $e")
                e.printStackTrace()
                onError(UNKNOWN_ERROR, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    Log.d("kk", "Response $response")
                    if (!response.isSuccessful) {
                        onError(UNSUCCESSFUL_RESPONSE_ERROR, response.message)
                        throw IOException("Unexpected code $response")
                    }
                    val responseString = response.body!!.string()
                    Log.d("kk", "Response $responseString")
                    try {
                        val responseObject = gson.fromJson(responseString, ofClass)
                        onSuccess(responseObject)
                    } catch (ex: JsonSyntaxException) {
                        Log.d("kk", "Error, $ex")
                        onError(DESERIALIZATION_ERROR, ex.message)
                    }

                }
            }
        })
    }

    inline fun <reified T> post(url: String,
                                payload: Map<String, Any?>,
                                auth: Boolean? = true,
                                noinline onSuccess: (T) -> Unit,
                                noinline onError: (Int, String?) -> Unit) {
        post(url, payload, auth, onSuccess, onError, T::class.java)
    }

    /**
     * Same as post except that the request method is PUT.
     */
    fun <T> put(
        url: String,
        payload: Map<String, Any?>,
        auth: Boolean? = true,
        onSuccess: (T) -> Unit,
        onError: (Int, String?) -> Unit,
        ofClass: Class<T>
    ) {

        val json = Gson().toJson(payload)
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val requestBuilder = Request.Builder()
        try {
            requestBuilder.put(body).url(apiConfiguration.url(url))
        } catch (ex: IllegalArgumentException) {
            onError(BAD_LINK_ERROR, ex.message)
            return
        }

        if (auth == true && setAuthorization(onError, requestBuilder)) return

        addAnalytics(requestBuilder, authCoreSettings.context)
        val request = requestBuilder.build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("kk", "Error, $e")
                e.printStackTrace()
                onError(UNKNOWN_ERROR, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    Log.d("kk", "Response $response")
                    if (!response.isSuccessful) {
                        onError(UNSUCCESSFUL_RESPONSE_ERROR, response.message)
                        throw IOException("Unexpected code $response")
                    }
                    val responseString = response.body!!.string()
                    Log.d("kk", "Response $responseString")
                    try {
                        val responseObject = gson.fromJson(responseString, ofClass)
                        onSuccess(responseObject)
                    } catch (ex: JsonSyntaxException) {
                        Log.d("kk", "Error, $ex")
                        onError(DESERIALIZATION_ERROR, ex.message)
                    }

                }
            }
        })
    }

    /**
     * Same reified inference as the get and post overloads, forwarding T::class.java to the
     * explicit-class put.
     */
    inline fun <reified T> put(
        url: String,
        payload: Map<String, Any?>,
        auth: Boolean? = true,
        noinline onSuccess: (T) -> Unit,
        noinline onError: (Int, String?) -> Unit
    ) {
        put(url, payload, auth, onSuccess, onError, T::class.java)
    }

    /**
     * A return value of true means "stop": the error has already been delivered through callback.
     * The access token is read when each request is built, so a token stored in settings later is
     * used by the next request.
     */
    private fun setAuthorization(callback: (Int, String?) -> Unit, requestBuilder: Request.Builder): Boolean {
        if (!authCoreSettings.isAuthenticationSet()) {
            callback(AUTH_ERROR, "Cannot make a request. No authentication tokens are available.")
            return true
        }
        requestBuilder.header("Authorization", "Bearer ${authCoreSettings.accessToken}")
        return false
    }
}
