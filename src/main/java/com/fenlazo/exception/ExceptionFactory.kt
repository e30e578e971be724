/*
 * Turns any Throwable into an ApiException with a numeric category code and a readable message,
 * and logs it at error level. The checks run in order: connection, timeout and unknown-host
 * errors, then HTTP errors, then JSON or parse errors, then ServerException, which keeps its own
 * code. Anything else falls to UNKNOWN.
 */
package com.fenlazo.exception

import android.util.Log

import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

import org.json.JSONException

import retrofit2.HttpException

object ExceptionFactory {
    private const val UNKNOWN = 1000

    private const val PARSE_ERROR = 1001

    private const val NETWORK_ERROR = 1002

    private const val HTTP_ERROR = 1003

    fun create(throwable: Throwable): ApiException {
        var rxException: ApiException
        // The message suffix comes from the cause. If there is no cause, the appended text reads
        // "null".
        val msg = if (throwable.cause != null) throwable.cause!!.message else null
        if (throwable is ConnectException || throwable is SocketTimeoutException
            || throwable is UnknownHostException
        ) {
            rxException = ApiException(throwable, NETWORK_ERROR, "网络连接错误 ," + msg)
        } else if (throwable is HttpException) {
            // Includes the HTTP status code from the HttpException in the message.
            rxException = ApiException(throwable, HTTP_ERROR, "HTTP协议错误: ${throwable.code()},${msg}")
        } else if (throwable is JsonParseException || throwable is JsonSyntaxException || throwable is JsonIOException || throwable is JSONException || throwable is ParseException) {
            rxException = ApiException(throwable, PARSE_ERROR, "Json 解析错误,${msg}")
        } else if (throwable is ServerException) {
            rxException = ApiException(throwable, throwable.code, throwable.msg + "," + msg)
        } else {
            rxException = ApiException(throwable, UNKNOWN, "未知错误 " + throwable.message + ",${msg}")
        }

        Log.e(javaClass.name, rxException.toString())
        return rxException
    }

    /**
     * Carries a server-defined code and message, which create passes through unchanged.
     */
    class ServerException(val code: Int, val msg: String) : RuntimeException()
}
