/*
 * Holds the ad unit id and placement of a rewarded ad.
 */
package com.fenlazo.ad.event

class AdRewarded(
    var adUnitId: String,
    var placement: String,
    networkName: String
) {

}
