package com.fenlazo.widget

import kotlin.math.pow
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(
    private var maxRetryCount: Long = Long.MAX_VALUE
) : Interceptor {
    /**
     * Counted per interceptor instance, so the count is shared by every request through it.
     */
    private var times: Long = 0

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        while (!response.isSuccessful && times < maxRetryCount) {
            times++
            // exponential backoff, capped at 32 seconds
            var delay = 2.0.pow(times.toDouble())
            if (delay > 32) {
                delay = 32.0
            }
            // Waits on the calling thread, then retries in place so the caller gets the new answer.
            Thread.sleep((delay * 1000).toLong())
            response.close()
            response = chain.proceed(request)
        }
        return response.newBuilder().build()
    }
}
