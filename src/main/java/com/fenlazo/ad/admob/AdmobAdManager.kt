/*
 * Starts the Google Mobile Ads SDK through a lazily created singleton and records completion in a
 * shared flag, then asks ADManager to start the consent flow when given an Activity.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.content.Context
import com.fenlazo.ad.ADConst
import com.fenlazo.ad.ADManager
import com.fenlazo.log.LogUtil
import com.google.android.gms.ads.MobileAds

class AdmobAdManager {

    companion object {
        private var instance: AdmobAdManager? = null
        /**
         * Lives in the companion, so every instance and both isInitSuccess functions read one
         * flag, which stays false until the SDK callback runs.
         */
        private var isInitSuccess = false

        fun isInitSuccess(): Boolean {
            return isInitSuccess
        }

        fun setInitSuccess(success: Boolean) {
            isInitSuccess = success
        }

        private fun getInstance(): AdmobAdManager {
            if (instance == null) {
                instance = AdmobAdManager()
            }
            return instance!!
        }

        /**
         * The lock is here because getInstance itself has none.
         */
        @Synchronized
        fun asInstance(): AdmobAdManager {
            return getInstance()
        }
    }

    fun initSdk(context: Context) {
        MobileAds.initialize(context) {
            LogUtil.d(ADConst.LOG_TAG, "admob  sdk init completed!!!")
            isInitSuccess = true
            // initUmp needs an Activity, so an application context skips the consent step.
            if (context is Activity) {
                ADManager.asInstance.initUmp(context)
            }
        }
    }

    fun isInitSuccess() : Boolean {
        return isInitSuccess
    }
}
