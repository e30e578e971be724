/*
 * Checks that ad revenue from AdMob and AppLovin is summed in the TaichiTroasCache preference and
 * goes back to zero once the sum reaches one cent. Also checks that the adSdkTags user property is
 * set only for a non-empty tag and only once Firebase init has succeeded.
 */
package com.fenlazo.ad.utils

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.fenlazo.firebase.FirebaseManager
import com.fenlazo.startProcess
import com.google.android.gms.ads.AdValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportUtilTest {
    /**
     * The default of -1 tells a missing value apart from the zero set in setUp.
     */
    private val cache get() = AdSpUtil.instance.getFloat("TaichiTroasCache", -1f)

    private fun maxAd(value: Double) = object : MaxAd {
        override val revenue = value
        override val networkName = "net"
        override val format = MaxAdFormat("INTER")
        override val adUnitId = "max-unit"
    }

    @Before
    fun setUp() {
        startProcess()
        AdSpUtil.instance.putFloat("TaichiTroasCache", 0f)
    }

    @Test
    fun revenueBelowOneCentAddsUpAndResetsOnceReached() {
        // AdValue is in micros, so 4000 is 0.004 and two reports give 0.008; adding 2000 reaches
        // 0.01 and resets the sum to 0.
        ReportUtil.reportAdmobRevenue(AdValue(AdValue.PrecisionType.PRECISE, "USD", 4000))
        ReportUtil.reportAdmobRevenue(AdValue(AdValue.PrecisionType.PRECISE, "USD", 4000))
        assertEquals(0.008f, cache, 1e-6f)
        ReportUtil.reportAdmobRevenue(AdValue(AdValue.PrecisionType.PRECISE, "USD", 2000))
        assertEquals(0f, cache)
        // AppLovin revenue is already in dollars: 0.006 then 0.004 reach 0.01 and reset the sum
        // the same way.
        ReportUtil.reportApplovinRevenue(maxAd(0.006))
        assertEquals(0.006f, cache, 1e-6f)
        ReportUtil.reportApplovinRevenue(maxAd(0.004))
        assertEquals(0f, cache)
    }

    @Test
    fun userPropertyIsSetOnceFirebaseIsUp() {
        val properties = FirebaseManager.firebaseAnalytics.userProperties
        // An empty tag sets nothing.
        ReportUtil.reportUserProperty("")
        assertFalse("adSdkTags" in properties)
        FirebaseManager.initSuccess = false
        ReportUtil.reportUserProperty("early")
        assertFalse("adSdkTags" in properties)
        FirebaseManager.initSuccess = true
        ReportUtil.reportUserProperty("tag_a")
        assertEquals("tag_a", properties["adSdkTags"])
    }
}
