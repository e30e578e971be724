/*
 * Provides one shared ApiFactory through double-checked locking. The factory lazily builds and
 * caches a FirebaseApi from the inherited Retrofit builder.
 */
package com.fenlazo.firebase.net

import com.fenlazo.BaseApiFactory

class ApiFactory : BaseApiFactory() {

    private var firebaseApi: FirebaseApi? = null

    fun getFirebaseApi(): FirebaseApi {
        if (firebaseApi == null)
            firebaseApi = mRetrofitBuilder
                .baseUrl("https://api.example/")
                .build().create(FirebaseApi::class.java)
        return firebaseApi as FirebaseApi
    }

    companion object {
        @Volatile
        private var singleInstance: ApiFactory? = null

        fun getInstance(): ApiFactory =
            singleInstance
                ?: synchronized(this) {
                    // The second check under the lock stops racing first callers from each
                    // creating an instance.
                    singleInstance ?: ApiFactory().also { singleInstance = it }
                }
    }
}
