/*
 * Banner holder for an AppLovin MAX view, an AdMob view or both; release drops the listener and
 * clears the extra data but keeps both views.
 */
package com.fenlazo.ad.bean

import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdView

class BidderBannerAd(
        var maxBannerAd: MaxAdView? = null,
        var admobBannerView: AdView? = null
) : BidderAd() {

    fun release() {
        adListener = null
        extraData.clear()
    }
}
