// Stand-in for Firebase Crashlytics: keeps and logs the user id and the collection switch.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private var id: String? = null
    val userId get() = id
    var isCollectionEnabled = true
        private set

    fun setUserId(id: String) {
        this.id = id
        Log.d("FirebaseCrashlytics", "userId=$id")
    }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
        Log.d("FirebaseCrashlytics", "collection enabled=$enabled")
    }

    companion object {
        private val shared by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance() = shared
    }
}
