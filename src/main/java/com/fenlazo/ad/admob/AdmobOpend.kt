/*
 * Loads and shows one AdMob app open ad at a time through a shared singleton. loadAd starts a
 * request only when none is in flight and no ad is held, and stores the result in appOpenAd.
 * showAdIfAvailable either shows that ad, guarded by isShowingAd, or, when none is ready, fires
 * the caller's listener at once and starts a load. Dismissal or a show failure drops the ad,
 * clears the flag, notifies the listener and loads the next one, so every shown ad is followed by
 * a new request.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.fenlazo.ad.bean.BidderBannerAd
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.log.LogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AdmobOpend : LifecycleEventObserver {

    private var appOpenAd: AppOpenAd? = null
    /**
     * True from the start of a request until either load callback runs; while it is set, loadAd
     * returns early.
     */
    private var isLoadingAd = false
    private var loadSuccess = false

    /** Time at which the current app open ad was loaded. */
    private var loadTime: Long = 0
    private var adView: BidderBannerAd? = null
    private val LOG_TAG = "SDK-AD"
    private var showState: Int = 0
    /**
     * Set just before show and cleared on dismissal or show failure; while true, a second show
     * call returns without doing anything.
     */
    var isShowingAd = false
    private var mFake: Int = 0


    /**
     * Only checks that an ad is held; loadTime is not consulted.
     */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    fun loadAd(context: Context) {
        if (isLoadingAd || isAdAvailable()) {
            return
        }

        val adUnitID = "ca-app-pub-0000000000000000/2222222222"

        isLoadingAd = true
        val request = AdRequest.Builder().build()


            // The load is issued only for an Activity context, and it is posted to that activity's
            // UI thread.
            if (context is Activity) {
            context.runOnUiThread(Runnable {
                AppOpenAd.load(
                        context,
                        adUnitID,
                        request,
                        object : AppOpenAd.AppOpenAdLoadCallback() {
                            override fun onAdLoaded(ad: AppOpenAd) {

                                LogUtil.d(LOG_TAG, "Ad was loaded.")
                                // From here isAdAvailable is true, so loadAd ignores further calls
                                // until the ad is shown and cleared.
                                appOpenAd = ad
                                isLoadingAd = false
                                loadTime = Date().time

                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                LogUtil.d(LOG_TAG, loadAdError.message)
                                isLoadingAd = false
                            }
                        }
                )
            })
            }

    }

    companion object {
        /**
         * The getter creates the instance on first read, so the !! in asInstance never sees null.
         */
        private var instance: AdmobOpend? = null
            get() {
                if (field == null) {
                    field = AdmobOpend()
                }
                return field
            }

        @Synchronized
        fun asInstance() = instance!!
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        TODO("Not yet implemented")

    }

    /**
     * Reports a show request that carries type under the key "type", then delegates with a
     * listener that does nothing.
     */
    fun showAdIfAvailable(
            activity: Activity, type:String
    ) {
        var  bundle =Bundle()
        bundle.putString("type", type)
        ReportUtil.report("adsdk_showrequest", bundle)

        showAdIfAvailable(
                activity,
                object : OnShowAdCompleteListener {
                    override fun onShowAdComplete() {
                    }
                })
    }

    fun showAdIfAvailable(
            activity: Activity,
            onShowAdCompleteListener: OnShowAdCompleteListener
    ) {

        if (isShowingAd) {
            LogUtil.d(LOG_TAG, "The app open ad is already showing.")
            return
        }

        // With no ad held, the listener fires immediately and a load starts so the next call can
        // find an ad.
        if (!isAdAvailable()) {
            LogUtil.d(LOG_TAG, "The app open ad is not ready yet.")
            onShowAdCompleteListener.onShowAdComplete()
            loadAd(activity)

            return
        }

        ReportUtil.reportAdEvent("adsdk_show", "ca-app-pub-0000000000000000/3333333333", "", "",
            "open", "open",0.0)


        // Installed before show, so the dismissal and failure callbacks reach this call's listener
        // and activity.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                LogUtil.d(LOG_TAG, "Ad dismissed fullscreen content.")
                appOpenAd = null
                isShowingAd = false
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtil.d(LOG_TAG, adError.message)
                appOpenAd = null
                isShowingAd = false
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)


            }

            override fun onAdShowedFullScreenContent() {
                LogUtil.d(LOG_TAG, "Ad showed fullscreen content.")

                ReportUtil.reportAdEvent("adsdk_displayed", "", "ca-app-pub-0000000000000000/3333333333", "",
                    "open", "open")
            }
        }

        // Set before the posted show runs, so a repeat call that arrives in between returns at the
        // guard above.
        isShowingAd = true

        activity.runOnUiThread {
            appOpenAd?.show(activity)
        }

    }
}
