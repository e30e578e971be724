// Stand-in for the Adjust SDK: records and logs what it is given, nothing more.
package com.adjust.sdk

import android.content.Context
import android.util.Log

enum class LogLevel { INFO, SUPRESS }

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    private var level = LogLevel.INFO
    val logLevel get() = level

    fun setLogLevel(level: LogLevel) {
        this.level = level
    }

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

object Adjust {
    private const val TAG = "Adjust"
    var config: AdjustConfig? = null
        private set
    val sessionCallbackParameters = LinkedHashMap<String, String>()
    var isResumed = false
        private set

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        // Only stores and logs the config in this stub; the Adjust SDK also starts its tracking.
        this.config = config
        Log.d(TAG, "onCreate token=${config.appToken} environment=${config.environment}")
    }

    @JvmStatic
    fun addSessionCallbackParameter(key: String, value: String) {
        sessionCallbackParameters[key] = value
        Log.d(TAG, "session parameter $key=$value")
    }

    @JvmStatic
    fun onResume() {
        isResumed = true
        Log.d(TAG, "onResume")
    }

    @JvmStatic
    fun onPause() {
        isResumed = false
        Log.d(TAG, "onPause")
    }
}
