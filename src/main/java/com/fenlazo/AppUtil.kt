package com.fenlazo

import android.content.Context

object AppUtil {

    /**
     * The installed package's versionName, or "" when it cannot be read.
     */
    fun getAppVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
