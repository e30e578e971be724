// Stand-in for Firebase's app registry, which needs Google Play services: records the start.
package com.google.firebase

import android.content.Context
import android.util.Log

class FirebaseApp private constructor() {
    companion object {
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp {
            Log.d("Firebase", "initializeApp ${context.packageName}")
            return FirebaseApp()
        }
    }
}
