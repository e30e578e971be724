/*
 * Sets up Firebase Analytics and Crashlytics for a user and keeps the FCM registration token in
 * sync with the server. init stores the analytics instance in the companion, tags both services
 * with the user id when one is given, switches data collection by the build flag, then calls
 * refreshToken. refreshToken fetches the current token, compares it with the copy saved in SpUtil,
 * and only when they differ saves it and passes it to uploadFCMToken, which posts it as JSON
 * through ApiFactory.
 */
package com.fenlazo.firebase

import android.content.Context
import android.text.TextUtils

import com.fenlazo.SpUtil
import com.fenlazo.firebase.net.ApiFactory
import com.fenlazo.log.LogUtil
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class FirebaseManager {
    companion object {
        /**
         * Set only by init; reading it before init has run throws.
         */
        lateinit var firebaseAnalytics: FirebaseAnalytics

        var initSuccess = false

        fun init(context: Context, userId: String) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            // With an empty userId, FirebaseApp.initializeApp and both setUserId calls are
            // skipped; collection flags and the token refresh still run.
            if (userId.isNotEmpty()) {
                firebaseAnalytics.setUserId(userId)
                FirebaseApp.initializeApp(context)
                FirebaseCrashlytics.getInstance().setUserId(userId)
            }

            firebaseAnalytics.setAnalyticsCollectionEnabled(BuildConfig.useFirebase)

            FirebaseCrashlytics.getInstance()
                .setCrashlyticsCollectionEnabled(BuildConfig.useFirebase)

            initSuccess = true
            refreshToken()

        }

        @JvmStatic
        fun uploadFCMToken(token: String) {
            val map: HashMap<String, String> = hashMapOf(
                FirebaseConst.SERVICE_FCM_TOKEN to token
            )
            val data = Gson().toJson(map)
            // The body is a one-field JSON object, for example token "abc" becomes
            // {"fcm_token":"abc"}.
            val requestBody: RequestBody = data
                .toRequestBody("application/json;charset=UTF-8".toMediaType())
            // When getFirebaseApi returns null the safe calls skip the request; errors are only
            // printed.
            ApiFactory.getInstance().getFirebaseApi()
                ?.fcmRegister(requestBody)
                ?.subscribe({
                    LogUtil.d("FCM-", "上报firebase message token 成功 。。。。" + it)
                }) {
                    it.printStackTrace()
                }
        }

        @JvmStatic
        fun refreshToken() {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    LogUtil.d(
                        "FCM-",
                        "Fetching FCM registration token failed =====" + task.exception
                    )
                    return@addOnCompleteListener
                }
                val token = task.result

                LogUtil.d("FCM-", "token  = $token" )
                val old = SpUtil.getIntance()
                    .getString(FirebaseConst.FIREBASE_MESSAGING_TOKEN, "")
                // The token is saved before the upload, so a later call with the same token skips
                // the upload whatever that upload's result was.
                if (!TextUtils.equals(token, old)) {
                    SpUtil.getIntance().putString(FirebaseConst.FIREBASE_MESSAGING_TOKEN, token)
                    uploadFCMToken(token)
                }

            }
        }

    }

}
