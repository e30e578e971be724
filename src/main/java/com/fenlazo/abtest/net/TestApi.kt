/*
 * Declares the Retrofit endpoint that fetches A/B test info for a product, passing user, country,
 * app version and day as query parameters, and returns it as an RxJava Observable.
 */
package com.fenlazo.abtest.net

import com.fenlazo.abtest.bean.TestInfo
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TestApi {

    /**
     * 获取AB测试信息
     *
     */
    @GET("/api/v1/abtest/{product_id}")
    fun adForABTest(
        @Path("product_id") productId: String,
        @Query("userId") userId: String,
        @Query("country") country: String,
        @Query("appVersion") appVersion: String,
        @Query("day") day: String
    ): Observable<TestInfo>
}
