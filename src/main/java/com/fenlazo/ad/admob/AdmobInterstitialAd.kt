/*
 * Manages AdMob interstitial ads keyed by ad unit id: it loads them, keeps each loaded ad with its
 * listener and extra data, shows it, and schedules reloads after a dismiss, a failed show or a
 * failed load. createInterstitialAd or loadInterstitialAd start a load, onAdLoaded stores the ad
 * in mInterstitialAdMap, and showInterstitialAd attaches a full-screen callback just before
 * showing. That callback clears the stored ad, sends the result to Unity and calls
 * reloadInterstitialAd. reloadInterstitialAd waits with a backoff taken from
 * mInterstitialAttemptMap before calling loadInterstitialAd again. Usage events go to ReportUtil
 * on request, fill, show check, display, click and paid events, and one shared instance is reached
 * through asInstance.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.fenlazo.AndroidCallUnityHelper
import com.fenlazo.ad.BuildConfig
import com.fenlazo.ad.IAdListener
import com.fenlazo.ad.bean.BidderInterstitialAd
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.log.LogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import io.reactivex.rxjava3.core.Observable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class AdmobInterstitialAd {
    companion object {
        /**
         * Created on the first read of the property, so asInstance never sees null; only
         * asInstance is synchronized, not the getter itself.
         */
        private var instance: AdmobInterstitialAd? = null
            get() {
                if (field == null) {
                    field = AdmobInterstitialAd()
                }
                return field
            }

        @Synchronized
        fun asInstance(): AdmobInterstitialAd {
            return instance!!
        }
    }

    private val TAG = "SDK-AD"
    /**
     * Maps an ad unit id to its entry. An entry appears only after the first successful load of
     * that id and stays until releaseAd, so an entry whose admobInterstitialAd is null means the
     * id is not ready to show.
     */
    private val mInterstitialAdMap by lazy { hashMapOf<String, BidderInterstitialAd>() }
    /**
     * Maps an ad unit id to its retry count for the backoff in reloadInterstitialAd.
     * loadInterstitialAd sets it to 0 only when it is absent, and a successful load does not reset
     * it.
     */
    private val mInterstitialAttemptMap by lazy { hashMapOf<String, Int>() }

    private fun setInterstitialListener(
        softAct: WeakReference<Activity>,
        interstitialAd: InterstitialAd,
        placement: String,
        reloadCall: () -> Unit
    ) {
        // Replaced on every show, so the placement and reload lambda belong to the latest
        // showInterstitialAd call.
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                LogUtil.d(TAG, "admob Ad was clicked.")
                ReportUtil.reportAdEvent(
                    "adsdk_click", "",
                    interstitialAd.adUnitId, "",
                    getCurrPlacement(interstitialAd.adUnitId), "interstitial"
                )
            }

            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                LogUtil.d(TAG, "admob Ad dismissed fullscreen content.")
                val ad = mInterstitialAdMap[interstitialAd.adUnitId]
                ad?.also {
                    // The listener's placement comes from the entry's extraData, which can differ
                    // from the placement passed to show that the Unity message below uses.
                    val placement = getCurrPlacement(interstitialAd.adUnitId)
                    it.adListener.also { adListener ->
                        it.admobInterstitialAd = null
                        adListener?.close(placement)
                    }
                }

                AndroidCallUnityHelper.setCallParams("AndroidResult", "getAdDisplayedResult")
                // Unity receives the placement plus "_true", e.g. "level_end_true".
                AndroidCallUnityHelper.invokeMethod("${placement}_true")

                reloadCall.invoke()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtil.e(TAG, "admob Ad failed to show fullscreen content. ${adError.message}")
                val ad = mInterstitialAdMap[interstitialAd.adUnitId]
                ad?.admobInterstitialAd = null
                // Overwrites any built-up count, so earlier failures do not lengthen the reload
                // below.
                mInterstitialAttemptMap[interstitialAd.adUnitId] = -1

                // Unity receives the same "_true" result as after a dismiss.
                AndroidCallUnityHelper.setCallParams("AndroidResult", "getAdDisplayedResult")
                AndroidCallUnityHelper.invokeMethod("${placement}_true")

                reloadCall.invoke()
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                LogUtil.d(TAG, "admob onAdImpression")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                LogUtil.d(TAG, "admob onAdShowedFullScreenContent.")
                ReportUtil.reportAdEvent(
                    "adsdk_displayed", "",
                    interstitialAd.adUnitId, "",
                    getCurrPlacement(interstitialAd.adUnitId), "interstitial"
                )
            }
        }
    }

    private fun getCurrPlacement(adId: String): String {
        var currPlacement = ""
        // Returns "" when the id has no entry or its extraData lacks "placement"; a value stored
        // under that key must be a String for the cast.
        if (mInterstitialAdMap[adId]?.extraData?.containsKey("placement") == true) {
            currPlacement =
                mInterstitialAdMap[adId]?.extraData?.get("placement") as String
        }
        return currPlacement
    }

    private fun reloadInterstitialAd(
        softAct: WeakReference<Activity>,
        interstitialId: String,
        listener: IAdListener? = null,
        extraData: HashMap<String, Any>? = null
    ) {
        // These early returns end the retry chain for this id, because nothing else reschedules
        // it.
        if (interstitialId.isBlank()) return
        if (!AdmobAdManager.isInitSuccess()) return

        // The count is stored, so the delay grows 2, 4, 8 … s. The -1 left by a failed show gives
        // 2^0 = 1 s. The exponent is capped at 6, so the delay is at most 64 s.
        var attempt = mInterstitialAttemptMap[interstitialId] ?: 0
        // With a stored count of 3, attempt becomes 4 and the delay is 16 s.
        attempt++
        mInterstitialAttemptMap[interstitialId] = attempt
        // Exponential backoff, capped at 2^6 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(
            2.0.pow(6.coerceAtMost(attempt)).toLong()
        )

        // Posted to the main looper, so the next load starts on the main thread whichever thread
        // called this.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                loadInterstitialAd(softAct, interstitialId, listener, extraData)
            }, delayMillis
        )
    }

    fun createInterstitialAd(activity: Activity, interstitialIds: ArrayList<String>?) {
        if (interstitialIds == null) return
        if (!AdmobAdManager.asInstance().isInitSuccess()) {
            // Retries every second with no limit until the manager reports init success. The
            // timer fires on a background thread, so the retry goes back to the main thread.
            Observable.timer(1, TimeUnit.SECONDS).subscribe {
                activity.runOnUiThread { createInterstitialAd(activity, interstitialIds) }
            }
            return
        }
        val mActRef = WeakReference(activity)
        interstitialIds.forEach {
            // Ids with an entry are skipped. An id whose first load is still pending or failing
            // has no entry yet, so a repeat call starts another load. Loads started here carry no
            // listener or extraData.
            if (!mInterstitialAdMap.containsKey(it)) {
                loadInterstitialAd(mActRef, it)
            }
        }
    }

    fun loadInterstitialAd(
        softAct: WeakReference<Activity>,
        interstitialId: String,
        listener: IAdListener? = null,
        extraData: HashMap<String, Any>? = null
    ) {
        // An existing count is kept, so a retry chain continues its backoff instead of restarting.
        if (!mInterstitialAttemptMap.containsKey(interstitialId)) {
            mInterstitialAttemptMap[interstitialId] = 0
        }
        val adRequest = AdRequest.Builder().build()
        // Once the activity has been collected nothing loads, which also ends the retry chain.
        InterstitialAd.load(
            softAct.get() ?: return,
            interstitialId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error
                    LogUtil.d(TAG, "admob InterstitialAd LoadAdError=$adError")
                    // Clearing the ad marks the id as not ready while the entry and its listener
                    // stay for the next load.
                    if (mInterstitialAdMap[interstitialId] != null) {
                        mInterstitialAdMap[interstitialId]?.admobInterstitialAd =
                            null
                    }
                    // Retries with the same listener and extraData, so they still reach the entry
                    // if a later load creates it.
                    reloadInterstitialAd(softAct, interstitialId, listener, extraData)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    LogUtil.d(TAG, "admob InterstitialAd was loaded.")
                    // The listener and extraData are attached only when the entry is created;
                    // later loads with other values do not replace them.
                    if (mInterstitialAdMap[interstitialId] == null) {
                        val bidderInterstitialAd = BidderInterstitialAd()
                        bidderInterstitialAd.adListener = listener
                        if (extraData != null) {
                            bidderInterstitialAd.extraData.putAll(extraData)
                        }
                        mInterstitialAdMap[interstitialId] =
                            bidderInterstitialAd
                    }
                    mInterstitialAdMap[interstitialId]?.admobInterstitialAd =
                        interstitialAd
                    mInterstitialAdMap[interstitialId]?.admobInterstitialAd?.setOnPaidEventListener {
                        // valueMicros is divided by 1,000,000, so 1,500,000 micros is reported as
                        // 1.5.
                        ReportUtil.reportAdEvent(
                            "adsdk_revenue", "",
                            interstitialAd.adUnitId, "",
                            getCurrPlacement(interstitialAd.adUnitId), "interstitial",
                            it.valueMicros.toDouble() / 1000000
                        )
                        ReportUtil.reportAdmobRevenue(it)
                    }
                    ReportUtil.reportAdEvent(
                        "adsdk_filled", "",
                        interstitialAd.adUnitId, "",
                        getCurrPlacement(interstitialAd.adUnitId), "interstitial"
                    )
                }
            })
        // Sent right after the load starts and before any callback. It is skipped when the
        // activity is gone, because the return above exits the method.
        ReportUtil.reportAdEvent("adsdk_request", "", interstitialId, "", "", "interstitial")
    }

    fun updatePlacement(oldPlacement: String): String {
        // replace removes every occurrence, e.g. "rewarded_2_interstitial_level_end" becomes
        // "level_end"; other strings pass through unchanged.
        return if (oldPlacement.contains("rewarded_2_interstitial_")) {
            oldPlacement.replace("rewarded_2_interstitial_", "")
        } else oldPlacement
    }

    fun isInterstitialReady(
        adUnitId: String,
        placement: String,
        reportEvent: Boolean = false
    ): Boolean {
        // With ads disabled nothing is reported and the result is always false.
        if (!BuildConfig.useAd) return false
        if (reportEvent) {
            // The show event is sent before readiness is checked, so it counts attempts whether or
            // not an ad is ready.
            ReportUtil.reportAdEvent("adsdk_show", "", adUnitId, "", placement, "interstitial")
        }

        return mInterstitialAdMap[adUnitId]?.admobInterstitialAd != null
    }

    fun showInterstitialAd(
        softAct: WeakReference<Activity>,
        adUnitId: String,
        placement: String,
        reportEvent: Boolean = true
    ): Boolean {
        if (!BuildConfig.useAd) return false
        if (softAct.get() == null) return false

        // reportEvent defaults to true here, so each show call reports adsdk_show through
        // isInterstitialReady.
        return if (isInterstitialReady(adUnitId, placement, reportEvent)) {
            val ad = mInterstitialAdMap[adUnitId]
            ad?.also {
                // The callback is installed before show, so a dismiss or failure of this show uses
                // this placement and reloads with the entry's listener and extraData.
                setInterstitialListener(
                    softAct,
                    it.admobInterstitialAd!!,
                    placement
                ) {
                    reloadInterstitialAd(softAct, adUnitId, it.adListener, it.extraData)
                }
                softAct.get()!!.runOnUiThread {
                    // The ?. skips the show if the ad was cleared before this runnable ran.
                    it.admobInterstitialAd?.show(softAct.get()!!)
                }
            }

            // true means a show was requested, not that the ad appeared; the outcome arrives
            // through the callback.
            true
        } else {
            // When no interstitial is ready, an AdmobOpend ad is tried instead, and the method
            // still returns false.
            AdmobOpend.asInstance().showAdIfAvailable(softAct.get()!!, "3")
            false
        }
    }

    fun releaseAd(adUnitId: String) {
        val ad = mInterstitialAdMap[adUnitId]
        if (ad != null) {
            ad.admobInterstitialAd = null
            ad.extraData.clear()
            ad.adListener = null
        }
        // Removing the count means the next load for this id starts its backoff at 0. Reloads
        // already posted are not cancelled, and if one succeeds the id gets a new entry without
        // the old listener or extraData.
        mInterstitialAttemptMap.remove(adUnitId)
        mInterstitialAdMap.remove(adUnitId)
    }
}
