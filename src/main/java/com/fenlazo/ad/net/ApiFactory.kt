/*
 * Lazily creates one ADApi from the inherited Retrofit builder and reuses it.
 */
package com.fenlazo.ad.net

import com.fenlazo.BaseApiFactory

class ApiFactory : BaseApiFactory() {

    private var adApi: ADApi? = null

    fun getADApi(): ADApi {
        if (adApi == null) {
            // Built only on the first call. Later calls return the cached instance.
            adApi = mRetrofitBuilder.baseUrl("https://ads-config.example/")
                .build()
                .create(ADApi::class.java)
        }
        return adApi!!
    }
}
