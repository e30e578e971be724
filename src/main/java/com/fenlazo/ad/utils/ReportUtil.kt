/*
 * Builds Bundles that describe ad events and revenue, and hands them to report under fixed event
 * names. Both revenue methods share one persisted accumulator in AdSpUtil under the key
 * TaichiTroasCache. Each impression's revenue is added to the cached sum. Once the sum reaches
 * 0.01, a Total_Ads_Revenue_001 bundle carries it and the cache resets to zero; otherwise the new
 * sum is saved. reportUserProperty does not go through report: it writes a Firebase user property
 * directly and echoes it to the float window.
 */
package com.fenlazo.ad.utils

import android.os.Bundle

import com.applovin.mediation.MaxAd
import com.fenlazo.FloatWindowUtil
import com.fenlazo.firebase.FirebaseManager
import com.google.android.gms.ads.AdValue

object ReportUtil {

    /**
     * Sends only the integer error code, under a fixed test event name.
     */
    fun reportInterstitialAdLoadFailed(errorCode: Int) {
        val bundle = Bundle()
        bundle.putInt("error_code", errorCode)
        report("test_interstitial_ad_load_failed", bundle)
    }

    fun reportAdEvent(
        eventName: String?,
        placementId: String? = "",
        unitId: String? = "",
        channel: String? = "",
        placementName: String? = "",
        format: String?,
        revenue: Double = 0.0
    ) {
        val bundle = Bundle()
        bundle.putString("placementId", placementId);
        bundle.putString("unitId", unitId);
        bundle.putString("channel", channel);
        bundle.putString("placementName", placementName);
        bundle.putString("format", format);
        bundle.putDouble("revenue", revenue)
        // A null eventName throws NullPointerException here. Every other string argument may be
        // null and is stored as null.
        report(eventName!!, bundle)
    }

    fun reportAdmobRevenue(adValue: AdValue) {
        val bundle = Bundle()
        // valueMicros is in millionths of a currency unit, so 25000 micros becomes 0.025.
        val revenue = adValue.getValueMicros() / 1000000.0
        bundle.putDouble("value", revenue)
        bundle.putString("currency", "USD")
        bundle.putString(
            "precisionType",
            when (adValue.getPrecisionType()) {
                AdValue.PrecisionType.PUBLISHER_PROVIDED -> {
                    "PUBLISHER_PROVIDED"
                }
                AdValue.PrecisionType.PRECISE -> {
                    "PRECISE"
                }
                AdValue.PrecisionType.ESTIMATED -> {
                    "ESTIMATED"
                }
                AdValue.PrecisionType.UNKNOWN -> {
                    "UNKNOWN"
                }
                else -> {
                    "Invalid"
                }
            }

        )
        report("Ad_Impression_Revenue", bundle)

        //累加缓存收益
        val taichiTroas = AdSpUtil.instance.getFloat(
            "TaichiTroasCache",
            0F
        ) + revenue
        // The sum is saved as a Float, so the Double total is rounded between calls. For example,
        // a cached 0.004 plus 0.003 gives 0.007, which is saved. A next impression of 0.005 brings
        // it to 0.012, which is reported, and the cache is reset to 0.
        if (taichiTroas >= 0.01) {
            //累计收益大于0.01，发出来
            val taichiBundle = Bundle()
            taichiBundle.putDouble("value", taichiTroas)
            taichiBundle.putString("currency", "USD")
            report("Total_Ads_Revenue_001", taichiBundle)
            //重置
            AdSpUtil.instance.putFloat(
                "TaichiTroasCache",
                0F
            )
        } else {
            //小于0.01，缓存起来
            AdSpUtil.instance.putFloat(
                "TaichiTroasCache",
                taichiTroas.toFloat()
            )
        }
    }

    fun reportApplovinRevenue(impressionData: MaxAd) {
        // MaxAd revenue is used as is, with no micros division as in the AdMob path.
        val revenue = impressionData.revenue
        val bundle = Bundle()
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", impressionData.networkName);
        bundle.putString("ad_format", impressionData.format.displayName);
        bundle.putString("ad_unit_name", impressionData.adUnitId);
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        // The same bundle is reported twice, under ad_impression and Ad_Impression_Revenue.
        report(
            "ad_impression",
            bundle
        );
        report("Ad_Impression_Revenue", bundle)

        //累加缓存收益
        val taichiTroas = AdSpUtil.instance.getFloat(
            "TaichiTroasCache",
            0F
        ) + revenue
        // Uses the same key as reportAdmobRevenue, so AdMob and AppLovin revenue add into one
        // shared total.
        if (taichiTroas >= 0.01) {
            //累计收益大于0.01，发出来
            val taichiBundle = Bundle()
            taichiBundle.putDouble("value", taichiTroas)
            taichiBundle.putString("currency", "USD")
            report("Total_Ads_Revenue_001", taichiBundle)
            //重置
            AdSpUtil.instance.putFloat(
                "TaichiTroasCache",
                0F
            )
        } else {
            //小于0.01，缓存起来
            AdSpUtil.instance.putFloat(
                "TaichiTroasCache",
                taichiTroas.toFloat()
            )
        }

    }

    // Event reporting is currently a no-op.
    fun report(key: String, value: Bundle?) {
    }

    fun reportUserProperty(tag: String?) {
        // Null or empty tags are ignored.
        if (tag.isNullOrEmpty()) {
            return
        }
        // If Firebase has not initialized successfully, the tag is dropped, not queued.
        if (FirebaseManager.initSuccess) {
            FirebaseManager.firebaseAnalytics.setUserProperty(
                ReportConfig.AD_SDK_ANALYTICS_KEY, tag
            )
            FloatWindowUtil.asInstance()
                .appendReport("AD UserProperty: ${ReportConfig.AD_SDK_ANALYTICS_KEY} -->${tag}")
        }
    }

}
