package com.fenlazo.ad

/**
 * Lists the ad formats as lowercase string identifiers, with none meaning no type.
 */
object ADType {
    const val None = "none"
    const val Banne = "banner"
    const val Interstitial = "interstitial"
    const val Reward = "reward"
    const val MREC = "mrec"
}
