/*
 * Rewarded ad holder with optional MAX and AdMob rewarded ad slots.
 */
package com.fenlazo.ad.bean

import com.applovin.mediation.ads.MaxRewardedAd
import com.google.android.gms.ads.rewarded.RewardedAd

class BidderRewardAd(
        var maxRewardAd: MaxRewardedAd? = null,
        var admobRewardAd: RewardedAd? = null
) : BidderAd()
