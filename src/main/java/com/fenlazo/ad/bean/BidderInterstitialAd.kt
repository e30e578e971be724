/*
 * Interstitial holder with slots for a MAX interstitial and an AdMob interstitial, both null by
 * default.
 */
package com.fenlazo.ad.bean

import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd

class BidderInterstitialAd(
        var maxInterstitialAd: MaxInterstitialAd? = null,
        var admobInterstitialAd: InterstitialAd? = null
) : BidderAd()
