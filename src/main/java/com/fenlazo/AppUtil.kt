package com.fenlazo

import android.content.Context

object AppUtil {

    /**
     * The installed package's versionName, "" when it has none.
     */
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
