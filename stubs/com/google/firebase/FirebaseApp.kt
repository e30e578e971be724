// Stand-in for Firebase's app registry, which needs Google Play services: records the start.
package com.google.firebase

import android.content.Context
import android.util.Log

class FirebaseApp private constructor(val context: Context) {
    companion object {
        var instance: FirebaseApp? = null
            private set

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp {
            Log.d("Firebase", "initializeApp ${context.packageName}")
            return FirebaseApp(context.applicationContext).also { instance = it }
        }
    }
}
