/*
 * Declares the Retrofit endpoint that fetches mediation configuration for a product and returns it
 * as an RxJava Observable of ADData.
 */
package com.fenlazo.ad.net

import com.fenlazo.ad.bean.ADData

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * productId fills the path segment. userId, country, appVersion and day become query parameters,
 * and day is sent as a string.
 */
interface ADApi {

    /**
     * @param userId 用户id
     * @param country 国家
     * @param appVersion 产品版本号
     */
    @GET("/api/v1/mediation/{productId}")
    fun getADConfig(
        @Path("productId") productId: String,
        @Query("userId") userId: String,
        @Query("country") country: String,
        @Query("appVersion") appVersion: String,
        @Query("day") day: String
    ): Observable<ADData>
}
