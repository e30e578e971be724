// Stand-in for the AppLovin SDK's utilities.
package com.applovin.sdk

import android.content.Context

object AppLovinSdkUtils {
    /** A tablet's screen is at least 600 dp at its smallest width. */
    @JvmStatic
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600
}
