/*
 * Groups the string constants for ad reporting: event names, ad format labels, the analytics
 * user-property key, a prefix tag and a config flag key.
 */
package com.fenlazo.ad.utils

object ReportConfig {

    const val DATA_REPORT_ADSDK_FILLED: String = "adsdk_filled"
    const val DATA_REPORT_ADSDK_DISPLAYED: String = "adsdk_displayed"
    const val DATA_REPORT_ADSDK_INIT: String = "adsdk_init"
    const val DATA_REPORT_ADSDK_REQUEST: String = "adsdk_request"
    const val DATA_REPORT_ADSDK_LOAD_FAILED: String = "adsdk_load_failed"
    const val DATA_REPORT_ADSDK_REVENUE: String = "adsdk_revenue"
    const val DATA_REPORT_ADSDK_CLICK: String = "adsdk_click"
    const val DATA_REPORT_ADSDK_SHOW: String = "adsdk_show"
    const val DATA_REPORT_ADSDK_SHOWREQUEST: String = "adsdk_showrequest"
    /**
     * ReportUtil.reportUserProperty uses this as the Firebase user-property name.
     */
    const val AD_SDK_ANALYTICS_KEY: String = "adSdkTags"

    /**
     * Format labels are plain lowercase strings that callers pass as the format value in
     * reportAdEvent.
     */
    const val FORMAT_AD_INTERSTITIAL: String = "interstitial"
    const val FORMAT_AD_OPEN: String = "open"
    const val FORMAT_AD_REWARD: String = "reward"
    const val FORMAT_AD_NATIVE: String = "native"
    const val FORMAT_AD_BANNER: String = "banner"
    const val FORMAT_AD_MRCG: String = "mrec"
    /**
     * Ends with an underscore, so it reads as a prefix to be joined with more text.
     */
    const val TAG_REWARDED_2_INTERSTITIAL: String = "rewarded_2_interstitial_"

    const val ADINIT_CONFIG_NEW_OR_OLD: String = "isNew"
}
