/*
 * Retrofit endpoint that posts a caller-built body to FCM registration and returns the response as
 * an Observable.
 */
package com.fenlazo.firebase.net

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface FirebaseApi {

    @POST("/api/v1/fcm/register")
    fun fcmRegister(
        @Body body: RequestBody
    ): Observable<Any>

}
