// Stand-in for the AppLovin MAX SDK's ad classes; the beans only name them.
package com.applovin.mediation.ads

class MaxAdView

class MaxInterstitialAd

class MaxRewardedAd
