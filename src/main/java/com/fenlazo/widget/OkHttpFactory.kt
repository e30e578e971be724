/*
 * Builds OkHttp clients with a fixed interceptor chain and exposes one shared default client that
 * is built lazily. create applies one timeout to read, write and connect. It then adds, as
 * enabled, a RequestInterceptor carrying common app headers, an optional caller interceptor, a
 * RetryInterceptor and a log interceptor. Header values are computed once when create runs, so a
 * client keeps the locale, timezone and day count it was built with.
 */
package com.fenlazo.widget

import android.content.Context
import com.fenlazo.AppUtil
import com.fenlazo.DateUtils
import com.fenlazo.DeviceUtil
import com.fenlazo.SpUtil
import com.fenlazo.log.okHttpLog.CustomLogInterceptor
import com.fenlazo.net.BuildConfig

import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import splitties.init.appCtx

object OkHttpFactory {
    /**
     * Built on first access with every default; other settings need their own create call.
     */
    val client: OkHttpClient by lazy {
        create()
    }

    fun create(
        customInterceptor: Interceptor? = null,
        enableLog: Boolean = BuildConfig.logSwitch,
        tag: String = "http",
        timeout: Long = 5,
        retryTimes: Long = 3,
        enableHeader: Boolean = true,
    ): OkHttpClient {
        // timeout is in seconds, so the default 5 gives each of the three limits five seconds.
        val builder = OkHttpClient.Builder()
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .connectTimeout(timeout, TimeUnit.SECONDS)
        // Interceptors run in the order added: headers first, then the custom one, then retries,
        // then logging, which therefore sees the added headers and logs each attempt.
        if (enableHeader) {
            builder.addInterceptor(RequestInterceptor(getCommonRequestHeaders(appCtx)))
        }
        customInterceptor?.let {
            builder.addInterceptor(customInterceptor)
        }
        // Always added; with retryTimes 3 a failing request is sent at most four times in all.
        builder.addInterceptor(RetryInterceptor(retryTimes))
        if (enableLog) {
            builder.addInterceptor(CustomLogInterceptor())
        }
        return builder.build()
    }

    private fun getCommonRequestHeaders(context: Context): HashMap<String, String> {
        val headers = HashMap<String, String>()
        val nowInstantMillis = System.currentTimeMillis()
        // With no stored install time, the current time is used, so both arguments to
        // differentDays are equal.
        val installTime: Long = SpUtil.intance.getLong("user_installed_time", nowInstantMillis)
        headers["packageName"] = context.packageName
        headers["appVersion"] = AppUtil.getAppVersionName(context)
        headers["country"] = DeviceUtil.getDeviceCountryCode(appCtx)
        headers["language"] = DeviceUtil.getLanguageSystem()
        headers["timezone"] = TimeZone.getDefault().id
        headers["day"] = DateUtils.differentDays(installTime, nowInstantMillis).toString()
        return headers
    }
}
