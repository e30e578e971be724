// Stand-in for the Google Mobile Ads SDK's interstitial ad (see ../Ads.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd

class InterstitialAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {

    fun show(activity: Activity) = play(activity)

    companion object {
        // Ignores context and request, which the SDK uses to fetch ads.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            fill(adUnitId, callback) { InterstitialAd(adUnitId) }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
