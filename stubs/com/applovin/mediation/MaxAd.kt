// Stand-in for the AppLovin MAX SDK's ad types, named by the ad beans and revenue reporting.
package com.applovin.mediation

interface MaxAd {
    val revenue: Double
    val networkName: String
    val format: MaxAdFormat
    val adUnitId: String
}

class MaxAdFormat(val displayName: String)
