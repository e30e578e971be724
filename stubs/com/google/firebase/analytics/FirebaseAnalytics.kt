// Stand-in for Firebase Analytics: keeps and logs the user id, the collection switch and the
// user properties it is given.
package com.google.firebase.analytics

import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {
    private var id: String? = null
    val userId get() = id
    var isCollectionEnabled = true
        private set
    val userProperties = LinkedHashMap<String, String?>()

    fun setUserId(id: String?) {
        this.id = id
        Log.d(TAG, "userId=$id")
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
        Log.d(TAG, "collection enabled=$enabled")
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
        Log.d(TAG, "user property $name=$value")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context) = shared
    }
}
