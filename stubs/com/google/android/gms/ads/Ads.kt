// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here: a load for a non-blank
// unit id fills, a blank one fails; a show plays as a person closing the ad would. Every callback
// comes on the main looper, and a full-screen ad loads only on the main thread, as the SDK's do.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal object MainLooper {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}

/** What one impression earns in the stand-in: 5000 micros, an estimate in USD. */
internal fun impressionValue() = AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 5000)

internal fun noFill(adUnitId: String?) =
    LoadAdError(3, "No fill for ad unit '$adUnitId'", "com.google.android.gms.ads")

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Completes at once with an empty status; the SDK first initializes its adapters.
        MainLooper.post { listener.onInitializationComplete(InitializationStatus()) }
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }

        fun build() = AdRequest(extras)
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem)
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

/**
 * The part interstitial, rewarded and app-open ads share. An ad shows once; a second show, or a
 * show on a finishing activity, fails.
 */
abstract class FullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var paidListener: OnPaidEventListener? = null
    private var shown = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    protected fun play(activity: Activity, earned: (() -> Unit)? = null) {
        val failed = shown || activity.isFinishing
        shown = true
        // Here the whole show, from shown to dismissed, runs in one posted task with nothing on
        // screen; the SDK spreads these callbacks over the time the ad is displayed.
        MainLooper.post {
            val callback = fullScreenContentCallback
            if (failed) {
                callback?.onAdFailedToShowFullScreenContent(
                    AdError(1, "The ad could not be shown", "com.google.android.gms.ads")
                )
                return@post
            }
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            paidListener?.onPaidEvent(impressionValue())
            earned?.invoke()
            callback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        internal fun <AdT> fill(adUnitId: String, callback: AdLoadCallback<AdT>, make: () -> AdT) {
            check(Looper.myLooper() == Looper.getMainLooper()) { "An ad must be loaded on the main thread" }
            MainLooper.post {
                if (adUnitId.isBlank()) callback.onAdFailedToLoad(noFill(adUnitId))
                else callback.onAdLoaded(make())
            }
        }
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
}

/** A banner: a real view, filled by loadAd. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    var onPaidEventListener: OnPaidEventListener? = null

    /**
     * An unset ad size is not checked here; the SDK's loadAd throws IllegalStateException unless
     * both the size and the unit id are set.
     */
    fun loadAd(request: AdRequest) {
        MainLooper.post {
            val listener = adListener
            if (adUnitId.isNullOrBlank()) {
                listener?.onAdFailedToLoad(noFill(adUnitId))
                return@post
            }
            listener?.onAdLoaded()
            listener?.onAdImpression()
            onPaidEventListener?.onPaidEvent(impressionValue())
        }
    }
}

/** Hands each loaded native ad to forNativeAd, then tells the AdListener. */
class AdLoader private constructor(
    private val adUnitId: String,
    private val onNativeAd: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    fun loadAd(request: AdRequest) {
        MainLooper.post {
            if (adUnitId.isBlank()) {
                adListener?.onAdFailedToLoad(noFill(adUnitId))
                return@post
            }
            onNativeAd?.onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd.forUnit(adUnitId))
            adListener?.onAdLoaded()
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onNativeAd: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener) =
            apply { onNativeAd = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        /**
         * The options are ignored here; the SDK applies them to the loaded native ads.
         */
        fun withNativeAdOptions(options: com.google.android.gms.ads.nativead.NativeAdOptions) = this

        fun build() = AdLoader(adUnitId, onNativeAd, adListener)
    }
}
