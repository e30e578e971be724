package com.fenlazo

import com.fenlazo.widget.OkHttpFactory
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit builder shared by the ApiFactory classes; each one adds its own base URL.
 */
open class BaseApiFactory {

    protected val mRetrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        .client(client())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())

    private fun client(): OkHttpClient {
        // With the setting, every request goes to that server instead of the configured hosts;
        // the API paths are absolute, so only scheme, host and port change.
        val server = System.getProperty(SERVER_URL_PROPERTY).orEmpty().ifBlank { null }?.toHttpUrl()
            ?: return OkHttpFactory.client
        return OkHttpFactory.client.newBuilder().apply {
            interceptors().add(0, okhttp3.Interceptor { chain ->
                val url = chain.request().url.newBuilder()
                    .scheme(server.scheme).host(server.host).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            })
        }.build()
    }

    companion object {
        const val SERVER_URL_PROPERTY = "fenlazo.server.url"
    }
}
