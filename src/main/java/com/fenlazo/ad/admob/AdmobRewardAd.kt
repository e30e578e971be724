/*
 * Loads, caches and shows AdMob rewarded ads keyed by ad unit id, and reports request, fill,
 * click, display and paid events through ReportUtil. createRewardAd waits for AdmobAdManager to
 * finish initialising, then loadRewardAd stores each loaded RewardedAd in a BidderRewardAd entry
 * of mRewardAdMap. showRewardAd installs a fresh full-screen callback and records the placement.
 * On dismiss or show failure, that callback clears the cached ad, sends the result to Unity and
 * schedules a reload with exponential backoff counted in mRewardAttemptMap. releaseAd drops a
 * unit's entry and its attempt count.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.fenlazo.AndroidCallUnityHelper
import com.fenlazo.ad.BuildConfig
import com.fenlazo.ad.IAdListener
import com.fenlazo.ad.bean.BidderRewardAd
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.log.LogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.reactivex.rxjava3.core.Observable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * Process-wide singleton, reached through asInstance, whose synchronized companion lock guards
 * only the lazy creation of the instance.
 */
class AdmobRewardAd {

    private val TAG = "SDK-AD"

    companion object {
        const val PLACEMENT = "placement"

        private var instance: AdmobRewardAd? = null
        private fun getInstance(): AdmobRewardAd {
            if (instance == null) {
                instance = AdmobRewardAd()
            }
            return instance!!
        }

        @Synchronized
        fun asInstance(): AdmobRewardAd {
            return getInstance()
        }
    }

    /**
     * Entries are created only on the first successful load and then reused across reloads; a null
     * admobRewardAd in an entry means no ad is ready to show.
     */
    private val mRewardAdMap by lazy {
        HashMap<String, BidderRewardAd>()
    }
    /**
     * Retry counter per unit; reloadRewardId increments it before computing the delay.
     */
    private val mRewardAttemptMap by lazy {
        HashMap<String, Int>()
    }

    /**
     * Called on every show so the callback captures that show's placement; reloadCall runs after
     * dismissal or show failure to fetch the next ad.
     */
    private fun setRewardListener(rewardedAd: RewardedAd, placement : String, reloadCall: ()->Unit) {
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            /**
             * Called when a click is recorded for an ad.
             */
            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                LogUtil.d(TAG, "rewardedAd was clicked.")
                ReportUtil.reportAdEvent("adsdk_click", null, rewardedAd.adUnitId, null,
                        getCurrPlacement(rewardedAd.adUnitId), "reward")
            }

            /**
             * Called when ad is dismissed.
             */
            override fun onAdDismissedFullScreenContent() {
                LogUtil.d(TAG, "rewardedAd dismissed fullscreen content.")
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                mRewardAdMap[rewardedAd.adUnitId]?.let {
                    it.admobRewardAd = null

                    // The reward is delivered here on close rather than in the show callback,
                    // using the flag set there; it is then reset for the next show.
                    if (it.userEarnedReward) {
                        // 用户已经完成奖励获得
                        it.adListener?.reward(getCurrPlacement(rewardedAd.adUnitId), true, it.extraData)
                    }
                    it.userEarnedReward = false
                }
                AndroidCallUnityHelper.setCallParams("AndroidResult", "getAdDisplayedResult")
                // Unity gets "<placement>_true" on every dismissal, whether or not the reward was
                // earned.
                AndroidCallUnityHelper.invokeMethod("${placement}_true")
                // Setting -1 makes the next attempt++ yield 0, so the reload after a normal close
                // waits 2^0 = 1 second.
                mRewardAttemptMap[rewardedAd.adUnitId] = -1
                reloadCall.invoke()
            }

            /**
             * Called when ad fails to show.
             */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                LogUtil.e(TAG, "rewardedAd failed to show fullscreen content. ${adError.message}")
                AndroidCallUnityHelper.setCallParams("AndroidResult", "getAdDisplayedResult")
                // The attempt count is left unchanged here, so the reload after a show failure
                // continues the current backoff.
                AndroidCallUnityHelper.invokeMethod("${placement}_false")
                mRewardAdMap[rewardedAd.adUnitId]?.let {
                    it.admobRewardAd = null
                }
                reloadCall.invoke()
            }

            /**
             * Called when an impression is recorded for an ad.
             */
            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                LogUtil.e(TAG, "rewardedAd onAdImpression")
            }

            /**
             * Called when ad is shown.
             */
            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                LogUtil.e(TAG, "rewardedAd onAdShowedFullScreenContent.")
                ReportUtil.reportAdEvent("adsdk_displayed", null, rewardedAd.adUnitId, null,
                        getCurrPlacement(rewardedAd.adUnitId), "reward")
            }
        }
    }

    /**
     * Returns "" when the unit has no entry or no placement yet, so request and fill events before
     * the first show carry an empty placement.
     */
    private fun getCurrPlacement(adId : String) : String {
        val extraData = mRewardAdMap[adId]?.extraData
        if (extraData == null || !extraData.containsKey(PLACEMENT))
            return ""
        return extraData[PLACEMENT] as String
    }

    private fun reloadRewardId(softAct: WeakReference<Activity>, rewardId: String, listener: IAdListener? = null) {
        // Blank unit ids never schedule a reload.
        if (rewardId.isBlank()) return

        var attempt = if (mRewardAttemptMap.containsKey(rewardId)) {
            mRewardAttemptMap[rewardId] ?: 0
        } else {
            0
        }
        attempt++
        // 记录重试次数，使重试间隔按指数增长
        mRewardAttemptMap[rewardId] = attempt
        // Delay is 2^attempt seconds with the exponent capped at 6. Attempt 1 waits 2000 ms,
        // attempt 3 waits 8000 ms, and attempt 6 or more waits 64000 ms.
        val nextReloadTime = TimeUnit.SECONDS.toMillis(2.0.pow(attempt.coerceAtMost(6)).toLong())
        // The retry runs on the main thread; if the activity has been collected by then,
        // loadRewardAd returns without loading.
        Handler(Looper.getMainLooper()).postDelayed({
            loadRewardAd(softAct, rewardId, listener)
        }, nextReloadTime)
    }

    fun createRewardAd(activity: Activity, rewardIds: ArrayList<String>?) {
        // If initialisation is not done, it re-checks every second until it is.
        if (rewardIds == null) return
        if (!AdmobAdManager.asInstance().isInitSuccess()) {
            // 延时 1s 在检查一次. The timer fires on a background thread, so the check goes back to
            // the main thread.
            Observable.timer(1, TimeUnit.SECONDS).subscribe {
                activity.runOnUiThread { createRewardAd(activity, rewardIds) }
            }
        } else {
            val softAct = WeakReference(activity)
            rewardIds.forEach {
                // Only units without an entry are requested, and entries appear only after a load
                // succeeds, so a unit whose earlier load is pending or failed is requested again.
                if (!mRewardAdMap.containsKey(it)) {
                    loadRewardAd(softAct, it)
                }
            }
        }
    }

    fun loadRewardAd(softAct: WeakReference<Activity>, rewardId: String, listener: IAdListener? = null) {
        // These early returns schedule no retry, so the unit stays unloaded until another call.
        if (softAct.get() == null) return
        if (!AdmobAdManager.isInitSuccess()) return

        LogUtil.d(TAG, "Admob rewardAd start load unitedId:$rewardId")
        // Seeded only when absent, so backoff counts from earlier failures are kept.
        if (!mRewardAttemptMap.containsKey(rewardId)) {
            mRewardAttemptMap[rewardId] = 0
        }

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(softAct.get()!!, rewardId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                LogUtil.d(TAG, loadAdError.toString())
                // Drops any stale ad so the unit reads as not ready, then retries with a longer
                // delay.
                mRewardAdMap.get(rewardId)?.admobRewardAd = null
                reloadRewardId(softAct, rewardId, listener)
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                LogUtil.d(TAG, "Admob reward was loaded.")
                // The listener is attached only when the entry is created; listeners passed to
                // later loads of the same unit are ignored.
                if (!mRewardAdMap.containsKey(rewardId))
                    mRewardAdMap[rewardId] = BidderRewardAd().apply {
                        adListener = listener
                    }
                mRewardAdMap[rewardId]?.admobRewardAd = rewardedAd
                mRewardAdMap[rewardId]?.admobRewardAd?.setOnPaidEventListener(OnPaidEventListener {
                    // Converts micros to currency units, for example 1_250_000 micros gives 1.25.
                    val value = it.valueMicros.toDouble() / 1_000_000
                    ReportUtil.reportAdEvent("adsdk_revenue", "", rewardedAd.adUnitId, "",
                        getCurrPlacement(rewardedAd.adUnitId), "reward", value)
                    ReportUtil.reportAdmobRevenue(it)
                })
                ReportUtil.reportAdEvent("adsdk_filled", "", rewardedAd.adUnitId, "",
                    getCurrPlacement(rewardedAd.adUnitId), "reward")
            }

        })
        // The request event is sent right after the load starts, before either load callback runs.
        ReportUtil.reportAdEvent("adsdk_request", "", rewardId, "",
            getCurrPlacement(rewardId), "reward")
    }

    /**
     * When reportEvent is true, "adsdk_show" is reported even if no ad is ready.
     */
    fun isRewardReady(adUnitId : String, placement : String, reportEvent: Boolean = false) : Boolean {
        // 是否使用广告
        if (!BuildConfig.useAd) return false
        // 广告埋点
        if (reportEvent) {
            ReportUtil.reportAdEvent("adsdk_show", "", adUnitId, "", placement, "reward")
        }
        return mRewardAdMap.containsKey(adUnitId) && mRewardAdMap[adUnitId]?.admobRewardAd != null
    }

    /**
     * Returns true once the show has been dispatched to the UI thread; whether it actually
     * displayed arrives later through the callback and the Unity message.
     */
    fun showRewardAd(softAct: WeakReference<Activity>, adUnitId : String, placement : String, reportEvent: Boolean = true) : Boolean {
        // 是否使用广告
        if (!BuildConfig.useAd) return false
        if (softAct.get() == null) return false
        if (!isRewardReady(adUnitId, placement, reportEvent)) {
            return false
        }

        mRewardAdMap[adUnitId]?.let {
            // Cleared so a reward flag from an earlier show cannot leak into this one.
            it.userEarnedReward = false
            setRewardListener(it.admobRewardAd!!, placement) {
                // 奖励广告关闭或播放失败后，重新请求一次
                reloadRewardId(softAct, adUnitId, it.adListener)
            }
            // 传递埋点信息
            it.extraData[PLACEMENT] = placement
            // Showing is posted to the UI thread, and the activity is read again from the weak
            // reference at that time.
            softAct.get()!!.runOnUiThread {
                it.admobRewardAd?.show(softAct.get()!!) { _ ->
                    // Handle the reward.
                    LogUtil.d(TAG, "rewardAd User earned the reward.")
                    // Only sets the flag; the listener is told on dismissal.
                    it.userEarnedReward = true
                }
            }
        }

        return true
    }

    /**
     * Clears the cached ad, its placement data, its listener and its retry count, then removes the
     * entry so a later createRewardAd requests the unit again.
     */
    fun releaseAd(adUnitId : String) {
        val ad = mRewardAdMap[adUnitId]
        ad?.admobRewardAd = null
        ad?.extraData?.clear()
        ad?.adListener = null
        mRewardAttemptMap.remove(adUnitId)
        mRewardAdMap.remove(adUnitId)
    }

}
