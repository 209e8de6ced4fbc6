package com.lorveren.coreSdk.api

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp Interceptor definition
 */
class RequestHeaderInterceptor: Interceptor {
    /**
     * Called for every request; adds the android-browser header before proceeding.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends, so any existing "android-browser" header is kept alongside this one.
        val request = chain.request().newBuilder().addHeader("android-browser", "Keyboard")
            .build()
        Log.d("kk", "Intercepting")
        return chain.proceed(request)
    }
}
