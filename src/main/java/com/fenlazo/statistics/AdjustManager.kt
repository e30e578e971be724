/*
 * Sets up the Adjust SDK and forwards activity foreground and background changes to it. A lazily
 * created shared instance is reached through asInstance. The four-argument initAdjust builds a
 * config with suppressed logging and adds an optional user_id session parameter before calling
 * Adjust.onCreate. Then, when the context is an Activity or the Application, it registers
 * lifecycle callbacks that call Adjust.onResume and Adjust.onPause.
 */
package com.fenlazo.statistics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel

class AdjustManager {
    companion object {
        private var instance: AdjustManager? = null
            get() {
                if (null == field) {
                    field = AdjustManager()
                }
                return field
            }

        @Synchronized
        fun asInstance(): AdjustManager {
            // The getter above always assigns a non-null value before returning, so this assertion
            // does not throw.
            return instance!!
        }
    }

    fun initAdjust(context: Context, environment: String, userId: String? = null) {
        // Delegates with a fixed token string, so callers choose only the environment and the
        // optional user id.
        initAdjust(context, "YOUR_ADJUST_APP_TOKEN", environment, userId)
    }

    /**
     * 初始化Adjust
     */
    fun initAdjust(context: Context, appToken: String, environment: String, userId: String? = null) {
        val config = AdjustConfig(context, appToken, environment)
        config.setLogLevel(LogLevel.SUPRESS)
        // Null or blank ids are skipped; otherwise the parameter is added before Adjust.onCreate
        // runs.
        if (!userId.isNullOrBlank()) {
            Adjust.addSessionCallbackParameter("user_id", userId)
        }
        Adjust.onCreate(config)
        // Any other Context, such as a Service, gives null, and then no lifecycle callbacks are
        // registered.
        val application: Application? = when (context) {
            is Activity -> context.application
            is Application -> context
            else -> null
        }
        // Each call registers another callback object that covers every activity of the
        // application.
        application?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }  //处于前台

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            } //处于后台

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

}
