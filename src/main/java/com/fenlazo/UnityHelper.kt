/*
 * Starts the attribution and analytics SDKs with one shared user id, through a lazily created
 * single instance reached by getInstance.
 */
package com.fenlazo

import android.app.Application
import com.adjust.sdk.AdjustConfig
import com.dravorio.`fun`.free.ballsortpro.BuildConfig
import com.fenlazo.firebase.FirebaseManager
import com.fenlazo.statistics.AdjustManager
import com.tencent.mmkv.MMKV

class UnityHelper {

    /**
     * Storage first, since the user id is read from it; Adjust and Firebase then get that id.
     */
    fun initAdjustAndFB(application: Application) {
        MMKV.initialize(application)
        val userId = UserHelper.createUserId()
        // Only a release build type picks the production Adjust environment; any other build type
        // sends to the sandbox.
        val environment = if (BuildConfig.BUILD_TYPE == "release") {
            AdjustConfig.ENVIRONMENT_PRODUCTION
        } else {
            AdjustConfig.ENVIRONMENT_SANDBOX
        }
        AdjustManager.asInstance().initAdjust(application, environment = environment, userId = userId)
        FirebaseManager.init(application, userId)
    }

    companion object {
        /**
         * SYNCHRONIZED lazy means concurrent first calls still build one instance.
         */
        private val shared: UnityHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UnityHelper() }

        @JvmStatic
        fun getInstance(): UnityHelper = shared
    }
}
