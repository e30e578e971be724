/*
 * Base holder for a bidder's ad, with a listener, a reward-earned flag and a lazily created
 * extra-data map that the subclasses inherit.
 */
package com.fenlazo.ad.bean

import com.fenlazo.ad.IAdListener

open class BidderAd {

    var adListener: IAdListener? = null

    var userEarnedReward = false

    val extraData: HashMap<String, Any> by lazy {
        HashMap()
    }

    init {
        if (extraData.isNotEmpty()) {
            extraData.putAll(extraData)
        }
    }
}
