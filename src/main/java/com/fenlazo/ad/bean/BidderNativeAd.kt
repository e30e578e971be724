/*
 * Native ad holder that wraps an optional AdMob NativeAdView.
 */
package com.fenlazo.ad.bean

import com.google.android.gms.ads.nativead.NativeAdView

class BidderNativeAd(
        var admobNativeAdView: NativeAdView? = null
) : BidderAd()
