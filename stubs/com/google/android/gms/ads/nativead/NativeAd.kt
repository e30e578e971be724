// Stand-in for the Google Mobile Ads SDK's native ad types (see ../Ads.kt).
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val icon: Image?
) {
    var isDestroyed = false
        private set

    fun destroy() {
        isDestroyed = true
    }

    class Image(val drawable: Drawable)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }

    internal companion object {
        fun forUnit(adUnitId: String) = NativeAd(
            "Ad $adUnitId", "An ad from $adUnitId", "Open", Image(ColorDrawable(Color.rgb(255, 160, 0)))
        )
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        /**
         * The ratio is ignored here.
         */
        fun setMediaAspectRatio(ratio: Int) = this

        fun build() = NativeAdOptions()
    }

    companion object {
        const val NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2
    }
}

/** The native ad's container: a real view that the layout inflates. */
class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    private var registeredAd: NativeAd? = null

    /**
     * Only stores the ad in this stub; the SDK also tracks impressions and clicks through the
     * asset views.
     */
    fun setNativeAd(ad: NativeAd) {
        registeredAd = ad
    }
}
