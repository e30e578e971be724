/*
 * Shows an AdMob native ad as a full-width view laid over an activity's content and keeps
 * replacing it with fresh ads. loadNativeAd builds an AdLoader whose native-ad callback removes
 * the view on screen and stores the new ad in nativeAd. onAdLoaded then calls displayNative, which
 * inflates and binds the layout on the UI thread. Each load outcome clears mHandler and posts the
 * next loadNativeAd call, 15 s after a success and 10 s after a failure, so loads repeat until the
 * activity is finishing. One shared instance is reached through asInstance.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenlazo.ad.R
import com.fenlazo.ad.bean.BidderNativeAd
import com.fenlazo.ad.utils.ReportConfig
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.log.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

class AdmobNativeAd {

    /**
     * Rebuilt on every loadNativeAd call, which replaces the previous loader.
     */
    lateinit var adLoader:AdLoader
    /**
     * Latest ad delivered by the loader: displayNativeAd reads its headline, body, call to action
     * and icon from here, and hiddenNative destroys it.
     */
    var nativeAd:NativeAd? = null
    /**
     * The inflated view most recently added to the content frame; hiddenNative finds the view to
     * remove through this reference.
     */
    var adView: NativeAdView? = null
    private val TAG = "SDK-AD"

    /**
     * Keyed by ad unit id; releaseAd clears an entry's references before removing it.
     */
    private val mNativeAdMap: HashMap<String, BidderNativeAd> by lazy {
        HashMap<String, BidderNativeAd>()
    }

    companion object {

         private var instance: AdmobNativeAd?= null
         get() {
             if (field == null) {
                 field = AdmobNativeAd()
             }
            return field
         }

        @Synchronized
        fun asInstance() = instance!!
    }


    /**
     * Requests landscape media and is passed to the builder in loadNativeAd.
     */
    val nativeAdOptions: NativeAdOptions = NativeAdOptions
            .Builder()
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
            .build()

    var adUnitID: String = "ca-app-pub-0000000000000000/1111111111"

    /** Holds the one pending reload. */
    private val mHandler = Handler(Looper.getMainLooper())

    fun loadNativeAd(activity: Activity) {

         // Until the manager reports a successful init, nothing is requested and no reload is
         // scheduled.
         if (!AdmobAdManager.asInstance().isInitSuccess()) {
             return
         }
        // A finishing activity gets no more ads, which ends the reload chain.
        if (activity.isFinishing) {
            return
        }

        adLoader = AdLoader.Builder(activity, adUnitID)
               .withNativeAdOptions(nativeAdOptions)
                .forNativeAd { ad : NativeAd ->

                    // Remove the ad currently on screen before keeping the new one
                    hiddenNative(activity)

                    nativeAd = ad

                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                        // Retry after 10 seconds, in place of any reload still pending
                        mHandler.removeCallbacksAndMessages(null)
                        mHandler.postDelayed({
                            // The retry captures the same activity, so the chain stops at the
                            // finishing check once that activity closes.
                            loadNativeAd(activity)
                        }, 10 * 1000)

                        LogUtil.d(TAG, "Native onAdFailedToLoad:$loadAdError")
                    }

                    override fun onAdLoaded() {
                        LogUtil.d(TAG, "Native onAdLoaded" )
                        // displayNative reports the show event even when nativeAd turns out to be
                        // null.
                        displayNative(activity)

                        // Refresh the ad after 15 seconds, in place of any reload still pending
                        mHandler.removeCallbacksAndMessages(null)
                        // Every success schedules the next load 15 000 ms later. Together with the
                        // failure retry, exactly one follow-up load is pending at a time.
                        mHandler.postDelayed({
                            loadNativeAd(activity)
                        }, 15 * 1000)
                    }

                    override fun onAdClicked() {
                        LogUtil.d(TAG, "Native onAdClicked")
                    }
                })
            .withNativeAdOptions(nativeAdOptions)
            .build()


        // This only starts the request; the callbacks above fire later.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Runs on the UI thread through displayNative. Text, icon and visibility come from the
     * nativeAd property, while setNativeAd registers the ad passed in; displayNative passes
     * nativeAd itself, so both are the same object. A missing body or call to action makes its
     * view INVISIBLE, which keeps the layout's space. With no icon, the icon view keeps the
     * visibility the layout gives it.
     */
    fun displayNativeAd(activity: Activity, ad: NativeAd) {
        val decorView: View = activity.window?.decorView ?: return
        val contentView: ViewGroup = decorView.findViewById(android.R.id.content)
        val layoutInflater = LayoutInflater.from(activity)
        // The view is inflated without a parent, so its params are set explicitly to full width
        // and wrap-content height. The root of layout_ad_native_exit must be a NativeAdView, or
        // the cast below throws ClassCastException.
        val view = layoutInflater.inflate(R.layout.layout_ad_native_exit, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adView = view as NativeAdView

        val bindTitle = adView!!.findViewById<TextView>(R.id.tv_title)
        val bindDesc = adView!!.findViewById<TextView>(R.id.tv_desc)
        val bindAction = adView!!.findViewById<TextView>(R.id.tv_action)
        val bindIcon = adView!!.findViewById<ImageView>(R.id.iv_icon)

        adView?.headlineView = bindTitle
        adView?.bodyView = bindDesc
        adView?.callToActionView = bindAction
        adView?.iconView = bindIcon

        bindTitle.text = nativeAd?.headline
        if (nativeAd?.body == null) {
            bindDesc.visibility = View.INVISIBLE
        } else {
            bindDesc.visibility = View.VISIBLE
            bindDesc.text = nativeAd?.body
        }

        if (nativeAd?.callToAction == null) {
            bindAction.visibility = View.INVISIBLE
        } else {
            bindAction.visibility = View.VISIBLE
            bindAction.text = nativeAd?.callToAction
        }

        if (nativeAd?.icon != null) {
            bindIcon.setImageDrawable(nativeAd?.icon?.drawable);
            bindIcon.visibility = View.VISIBLE
        }

        adView?.setNativeAd(ad)
        // Added last to android.R.id.content, so it draws over the activity's own views.
        contentView.addView(adView)
    }

    fun displayNative(activity: Activity) {

        // Reads nativeAd when the block runs, not at the moment displayNative is called.
        activity.runOnUiThread {
            if (nativeAd != null) {
                displayNativeAd(activity, nativeAd!!)
            } else {
                LogUtil.d("SDK-AD", " nativeAd 未创建 ")
            }

        }

        // Sent outside the UI block, so the event is reported whether or not a view was added.
        ReportUtil.reportAdEvent("adsdk_show", adUnitID, adUnitID, "",
            "admob_native", ReportConfig.FORMAT_AD_NATIVE)
    }

    /**
     * Called from the loader's native-ad callback before nativeAd is replaced. When that callback
     * already runs on the UI thread, the block executes at once, so the ad destroyed is the
     * previous one.
     */
    fun hiddenNative(activity: Activity) {
         activity.runOnUiThread {
            if (adView != null) {
                nativeAd?.destroy()
                var decorView = activity.window?.decorView
                var contentView = decorView?.findViewById<ViewGroup>(android.R.id.content)
                contentView?.removeView(adView)
            } else {
                LogUtil.d("SDK-AD", "hiddenNative adView 未初始化 ")
            }

        }

    }

    /**
     * For an unknown id only the no-op remove runs. For a known id, the view, extra data and
     * listener references are cleared before the entry is dropped.
     */
    public fun releaseAd(adUnitId : String) {
        var ad = mNativeAdMap.get(adUnitId)
        ad?.let {
            it.admobNativeAdView = null
            it.extraData.clear()
            it.adListener = null
        }
        mNativeAdMap.remove(adUnitId)
    }
}
