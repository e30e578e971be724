// Stand-in for the Google Mobile Ads SDK's app-open ad (see ../Ads.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd

class AppOpenAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {

    fun show(activity: Activity) = play(activity)

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        // Ignores context and request, which the SDK uses to fetch ads.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            fill(adUnitId, callback) { AppOpenAd(adUnitId) }
    }
}
