/*
 * Builds one text log per HTTP call and returns the response unchanged. The request section (time,
 * method, URL, headers, body) is written into a StringBuilder before the call proceeds. The
 * response section is appended to the same builder afterwards, and the whole text is logged once
 * through LogUtil.json under "netLog". Bodies are read from copies. The request body is written
 * into a fresh Buffer. The response body is buffered in full and its buffer cloned, so callers of
 * intercept can still read it.
 */
package com.fenlazo.log.okHttpLog

import com.fenlazo.TimeUtils
import com.fenlazo.log.LogUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset

class CustomLogInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val httpRequest = chain.request()
        val requestLog = StringBuilder()
        // The request part is built before proceed, so its timestamp is the send time rather than
        // the arrival time.
        generateRequestLog(httpRequest, requestLog)
        val httpResponse = chain.proceed(httpRequest)
        generateResponseLog(httpResponse, requestLog)
        // If proceed throws, the exception propagates before this line, and nothing is logged for
        // that call.
        LogUtil.json("netLog", requestLog.toString())
        return httpResponse
    }

    /**
     * response
     *
     * 追加响应时间、响应码及响应正文
     */
    private fun generateResponseLog(response: Response?, requestLog: StringBuilder): StringBuilder {
        //客户端未接受到正常响应
        if (null == response) {
            return requestLog
        }

        //响应时间
        requestLog.apply {
            append("Response Time      \t\t-->：【")
            append(TimeUtils.millis2String(System.currentTimeMillis()))
            append("】")
            append("\nResponse Result   \t\t-->：【")
            append(response.code)
            append(", response = ")
            append(getResponseText(response))
        }
        return requestLog
    }

    /**
     * request
     */
    private fun generateRequestLog(request: Request?, log: StringBuilder): StringBuilder {
        //客户端未发出http请求
        if (null == request) {
            return log
        }
        //请求参数
        val requestParams: String = getRequestParams(request)
        //是否存在上传文件
        val isNotFile = !requestParams.contains("IsFile")
        //http请求头、请求行
        log.apply {
            append("Request Time      \t\t-->：【")
            append(TimeUtils.millis2String(System.currentTimeMillis()))
            append("】")
            append("\nRequest Url       \t\t-->：【")
            append(request.method)
            append("\t")
            append(request.url)
            append("\nRequest Header    \n========================================：\n")
            append(getRequestHeaders(request))
            append("========================================：\nRequest Parameters\t\t-->: 【")
            append(if (isNotFile) requestParams else "文件上传，不打印请求参数")
            append("】\n")
        }
        return log
    }


    /**
     * 请求参数
     */
    private fun getRequestParams(request: Request): String {
        val requestParams: String?
        return try {
            val body = request.body
            if (body != null) {
                val buffer = Buffer()
                // The body is copied into a local Buffer, and that copy is what gets read below.
                body.writeTo(buffer)
                var charset = Charset.forName("UTF-8")
                val contentType = body.contentType()
                if (null != contentType) {
                    // The content type's charset is used when it declares one. Otherwise UTF-8
                    // stays in place, e.g. "application/json" with no charset is read as UTF-8.
                    charset = contentType.charset(charset)
                }
                requestParams = buffer.readString(charset!!)
            } else {
                requestParams = null
            }
            requestParams
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }.run {
            // No body, an empty body and a failed read all print as "Empty!".
            if (null == this || this.isEmpty()) "Empty!" else this
        }
    }

    /**
     * 请求头
     */
    private fun getRequestHeaders(request: Request): String {
        val headers = request.headers
        // A request with no headers prints "Empty!" between the separator lines drawn in
        // generateRequestLog.
        return if (headers.size > 0) {
            "$headers"
        } else {
            "Empty!"
        }
    }

    /**
     * 读取响应正文的副本，不消耗原响应
     */
    private fun getResponseText(response: Response): String {
        try {
            // clone start
            val body = response.body
            if (body != null) {
                val source = body.source()
                // Asking for Long.MAX_VALUE bytes loads the whole remaining body into the source's
                // buffer before it is copied.
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer()
                var charset = Charset.forName("UTF-8")
                val contentType = body.contentType()
                if (null != contentType) {
                    charset = contentType.charset(charset)
                }
                // contentLength() is -1 when the length is unknown. So only a declared length of 0
                // returns "Empty!", and a body of unknown length, such as -1, is still read.
                if (body.contentLength().toInt() != 0) {
                    // Reading a clone leaves the source buffer untouched, so the response returned
                    // from intercept still has its full body.
                    return buffer.clone().readString(charset!!)
                }
            }
            // clone end
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "Empty!"
    }
}
