/*
 * Adds fixed headers, a JSON Content-Type and optional query parameters to each outgoing request,
 * then proceeds down the chain. If anything in that path throws, including the downstream call, it
 * does not rethrow. Instead it returns a synthetic response with code 666 and an empty JSON object
 * body.
 */
package com.fenlazo.widget

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class RequestInterceptor(
    var headers: HashMap<String, String>? = null,
    var queryParam: HashMap<String, String>? = null
) : Interceptor {
    /**
     * 设置请求header和url参数
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            val builder = request.newBuilder()
            headers?.let {
                for ((key, value) in it) {
                    // addHeader appends, so a header already present on the request is kept next
                    // to the new value.
                    builder.addHeader(key, value)
                }
            }
            builder.addHeader("Content-Type", "application/json;charset=UTF-8")
            queryParam?.let {
                // An empty map leaves the URL untouched; otherwise each pair is appended after any
                // existing query.
                if (queryParam!!.isNotEmpty()) {
                    val urlBuilder = request.url.newBuilder()
                    for ((key, value) in it) {
                        urlBuilder.addQueryParameter(key, value)
                    }
                    builder.url(urlBuilder.build())
                }
            }
            chain.proceed(builder.build()).newBuilder().build()
        } catch (e: Exception) {
            // The message carries the request URL, so the failed call can be identified from the
            // response alone.
            Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(666)
                .message("RequestInterceptor-SetHeaders-error" + " -url --" + chain.request().url)
                .body(ResponseBody.create(null, "{}"))
                .build()
        }
    }
}
