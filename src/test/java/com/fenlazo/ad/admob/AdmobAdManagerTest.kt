/*
 * In a single test, checks that Admob init completes on the main looper, that consent then allows
 * ad requests, and that an interstitial requested before init loads after init succeeds.
 */
package com.fenlazo.ad.admob

import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test: init success and consent are JVM-wide. */
@RunWith(RobolectricTestRunner::class)
class AdmobAdManagerTest {

    @Test
    fun initSdkSucceedsAsksConsentAndReleasesWaitingInterstitials() {
        startProcess()
        val act = gameActivity()
        val ads = AdmobInterstitialAd.asInstance()
        // Requested before initSdk, so this create has to wait for init.
        ads.createInterstitialAd(act, arrayListOf("int-wait"))
        AdmobAdManager.asInstance().initSdk(act)
        // Init success becomes visible only after the main looper runs.
        assertFalse(AdmobAdManager.isInitSuccess())
        idleMain()
        assertTrue(AdmobAdManager.isInitSuccess())
        assertTrue(UserMessagingPlatform.getConsentInformation(act).canRequestAds())
        assertFalse(ads.isInterstitialReady("int-wait", "home"))
        // The waiting create re-checks on its one-second timer, then loads.
        val end = System.currentTimeMillis() + 3000
        // Sleeping lets real time pass for the timer while idleMain runs what it posted; the 3 s
        // bound keeps the test from hanging.
        while (!ads.isInterstitialReady("int-wait", "home") && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idleMain()
        }
        assertTrue(ads.isInterstitialReady("int-wait", "home"))
    }
}
