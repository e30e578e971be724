/*
 * Keeps one AdMob collapsible banner at the bottom of an activity's content view and reports its
 * request, fill, impression, click and paid events through ReportUtil. load builds a new AdView on
 * every call, sizes it, attaches it visible or hidden according to showState, wires the listeners
 * and starts the request. displayBanner and hiddenBanner record showState on the UI thread and
 * change the view's visibility. displayBanner also reloads using the current view's unit id, so
 * nothing is shown until load has created a view at least once. The companion's lazily created
 * instance is the shared entry point.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.applovin.sdk.AppLovinSdkUtils
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.log.LogUtil
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import java.lang.ref.WeakReference
import java.util.UUID

class CollapsibleBannerManager {

    private val TAG = "SDK-AD"
    /**
     * The single banner this manager owns; load replaces it, and displayBanner and hiddenBanner
     * act on whichever view it holds at that moment.
     */
    private var adView: AdView? = null
    /**
     * The last show or hide request; load builds its view visible or hidden from it, so a request
     * made before any view exists applies at the next load.
     */
    private var showState = 0 //0 不显示 1 显示
    /**
     * Only onAdLoaded sets this and nothing clears it, so isReady stays true after the first fill,
     * even while a later reload is pending.
     */
    private var isCollapsibleBannerLoaded = false
    /**
     * Loading time is logged for the first fill of this instance only; fills after later loads
     * skip it.
     */
    private var isLoadingTimeReported = false
    fun load(
        context: Context,
        adUnitId: String,
        activity: WeakReference<Activity>
    ) {
        // The onAdLoaded closure captures this value, so loading time is measured from this call
        // rather than from the first load.
        val loadingStartTime = System.currentTimeMillis()
        // Every call builds a new AdView and replaces the previous one, which leaves the content
        // view.
        if (adView?.parent != null) {
            (adView?.parent as ViewGroup).removeView(adView)
        }
        adView = AdView(context);
        adView?.adUnitId = adUnitId
        adView?.adSize = AdSize.BANNER
        // Retrieve the content view that renders the banner.
        val windowActivity = activity.get()
        // If the activity is gone or has no window, load returns here with adView already pointing
        // at the new view, which is never attached or requested.
        val decorView = windowActivity?.window?.decorView ?: return
        val group = decorView.findViewById<ViewGroup>(android.R.id.content)

        // Create an ad request. Optionally, set the Collapsible parameter to "top" or "bottom",
        // depending on where you placed the ad.
        val extras = Bundle()
        // "bottom" must stay in step with the BOTTOM gravity given to the layout params below.
        extras.putString(
            "collapsible",
            "bottom"
        ) // Supply an id unique to the ad request to use for tracking
        // impressions.
        extras.putString(
            "collapsible_request_id",
            UUID.randomUUID().toString()
        )

        //初始化banner的大小
        var height: Int? = null
        // Height is density times 90 on tablets and times 50 otherwise, truncated; for example, a
        // phone with density 2.75 gets 137 px.
        if (AppLovinSdkUtils.isTablet(context)) {
            height = adView?.context?.resources?.displayMetrics?.density?.times(90)?.toInt()
        } else {
            height = adView?.context?.resources?.displayMetrics?.density?.times(50)?.toInt()
        }
        // This fallback applies only if the chain above yields null, and it is 50 raw pixels, not
        // scaled by density.
        if (height == null) {
            height = 50
        }
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            height // 可以根据需求调整高度
        )
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        adView?.layoutParams = params
        // A banner starts hidden unless showState was set to 1 beforehand.
        adView?.isVisible = showState != 0
        // The view is attached before loadAd runs, so a hidden banner still takes part in the
        // layout tree while it loads.
        group.addView(this.adView)

        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        // Each paid event is reported twice: once as "adsdk_revenue" in currency units and once as
        // the raw AdValue.
        adView?.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
            LogUtil.d(TAG, "CollapsibleBanner OnPaidEventListener")
            // Micros are divided down to currency units, so 1,500,000 becomes 1.5.
            val value: Double = adValue.valueMicros / 1_000_000.0
            ReportUtil.reportAdEvent(
                "adsdk_revenue",
                adUnitId,
                adUnitId,
                "",
                "admob_banner",
                "banner",
                value
            )
            ReportUtil.reportAdmobRevenue(adValue)
        }
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                ReportUtil.reportAdEvent(
                    "adsdk_filled",
                    adUnitId,
                    adUnitId,
                    "",
                    "admob_banner",
                    "banner"
                )
                LogUtil.d(TAG, "CollapsibleBanner onAdLoaded")
                isCollapsibleBannerLoaded = true
                if (!isLoadingTimeReported) {
                    isLoadingTimeReported = true
                    // For example, a call started at 1000 ms that fills at 1800 ms logs 800.
                    val loadingTime = System.currentTimeMillis() - loadingStartTime
                    LogUtil.d(TAG, "CollapsibleBanner loadingTime:$loadingTime")
                }
            }

            override fun onAdImpression() {
                super.onAdImpression()
                LogUtil.d(TAG, "CollapsibleBanner onAdImpression")
                ReportUtil.reportAdEvent(
                    "adsdk_displayed",
                    adUnitId,
                    adUnitId,
                    "",
                    "admob_banner",
                    "banner"
                )
            }

            override fun onAdClicked() {
                super.onAdClicked()
                LogUtil.d(TAG, "CollapsibleBanner onAdClicked")
                ReportUtil.reportAdEvent(
                    "adsdk_click",
                    adUnitId,
                    adUnitId,
                    "",
                    "admob_banner",
                    "banner"
                )
            }
        }
        LogUtil.d(TAG, "CollapsibleBanner request")
        adView?.loadAd(adRequest)
        // This request event is sent straight after loadAd returns, before any listener callback
        // has run.
        ReportUtil.reportAdEvent(
            "adsdk_request",
            adUnitId,
            adUnitId,
            "",
            "admob_banner",
            "banner"
        )
    }

    /**
     * Sets showState to 1 and makes the current view visible, then calls load with its unit id.
     * load removes that view and builds a new one, which starts visible because showState is now
     * 1.
     */
    fun displayBanner(activity: Activity, placement: String) {
        activity.runOnUiThread(Runnable {
            showState = 1
            if (adView != null) {
                //存在不创建，显示就好了
                adView?.visibility = View.VISIBLE
                //清空当前广告 并加载新广告
                load(activity, adView?.adUnitId.toString(), WeakReference(activity))
            } else {
                LogUtil.d(TAG, "CollapsibleBanner adView 未创建 ")
            }
        })
        // This runs on the calling thread whatever the runnable finds, so it is sent even when no
        // view exists, and then both ids are null.
        ReportUtil.reportAdEvent(
            "adsdk_show",
            adView?.adUnitId,
            adView?.adUnitId,
            "",
            "admob_banner",
            "banner"
        )
    }

    /**
     * Reports whether any load has filled, not whether the current view has.
     */
    fun isReady(): Boolean {
        return isCollapsibleBannerLoaded
    }

    /**
     * Sets showState to 0 so the next load builds its view hidden. GONE also frees the banner's
     * space in the layout.
     */
    fun hiddenBanner(activity: Activity, placement: String) {
        activity.runOnUiThread(Runnable {
            showState = 0
            if (adView != null) {
                //已存在，直接隐藏
                adView?.visibility = View.GONE
            } else {
                LogUtil.d(TAG, "CollapsibleBanner adView 未初始化 ")
            }
        })
    }

    companion object {
        private var instance: CollapsibleBannerManager? = null
            get() {
                if (null == field) {
                    field = CollapsibleBannerManager()
                }
                return field
            }

        /**
         * Synchronized on the companion so that concurrent first calls create only one manager;
         * the !! cannot fail because the getter always returns a value.
         */
        @Synchronized
        fun asInstance(): CollapsibleBannerManager {
            return instance!!
        }
    }
}
