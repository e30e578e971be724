/*
 * Drives the interstitial singleton through load, show, reload, release and fallback on
 * Robolectric, and checks what reaches the listener and what is sent to Unity. setUp prepares a
 * fresh process, a game activity, a weak reference to it and AdMob init before any ad call. Every
 * test uses its own unit id because the singleton keeps units across tests. Readiness after a show
 * is checked through assertReadyAfter with a delay in milliseconds. That pins the reload timing:
 * one second after a failed show, and a doubling back-off after a viewed one.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.fenlazo.unityMessages
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference
import java.time.Duration

/** The singleton keeps units across tests: each test uses its own unit id. */
@RunWith(RobolectricTestRunner::class)
class AdmobInterstitialAdTest {
    private val ads = AdmobInterstitialAd.asInstance()
    /**
     * Unity message expected for a displayed ad at the home placement; the tests either match it
     * exactly or filter messages that contain Displayed.
     */
    private val shown = "AndroidResult.getAdDisplayedResult(home_true)"
    private lateinit var act: UnityPlayerActivity
    private lateinit var ref: WeakReference<Activity>

    @Before
    fun setUp() {
        startProcess()
        act = gameActivity()
        ref = WeakReference(act)
        initAdmob(act)
    }

    @Test
    fun shownAdTellsUnityAndListenerThenReloads() {
        val listener = RecordingListener()
        // The extra map carries the placement that the listener reports back, so the close event
        // reads close:lvl rather than the home placement passed to show.
        ads.loadInterstitialAd(ref, "int-main", listener, hashMapOf("placement" to "lvl"))
        idleMain()
        assertTrue(ads.showInterstitialAd(ref, "int-main", "home"))
        idleMain()
        assertEquals(listOf("close:lvl"), listener.events)
        assertEquals(listOf(shown), unityMessages().filter { "Displayed" in it })
        assertReadyAfter(2000) { ads.isInterstitialReady("int-main", "home") }
        // Release drops the unit even though it had just reloaded, so it reports not ready.
        ads.releaseAd("int-main")
        assertFalse(ads.isInterstitialReady("int-main", "home"))
    }

    @Test
    fun reloadsAfterEachViewBackOffTwoToSixtyFourSeconds() {
        ads.createInterstitialAd(act, arrayListOf("int-backoff"))
        idleMain()
        // The wait doubles per view from 2 s and stops at 64 s, so the seventh view waits 64 s
        // like the sixth; seven views give the seven shown messages counted below.
        for (seconds in listOf(2L, 4, 8, 16, 32, 64, 64)) {
            assertTrue(ads.showInterstitialAd(ref, "int-backoff", "home"))
            assertReadyAfter(seconds * 1000) { ads.isInterstitialReady("int-backoff", "home") }
        }
        assertEquals(7, unityMessages().count { it == shown })
    }

    @Test
    fun unitAskedForBeforeInitLoadsOnTheMainThreadOnceInitIsDone() {
        // With init marked unfinished, create cannot load yet; the test expects the unit to become
        // ready once init is flipped to true, with no further load call.
        AdmobAdManager.setInitSuccess(false)
        ads.createInterstitialAd(act, arrayListOf("int-late"))
        AdmobAdManager.setInitSuccess(true)
        assertReadySoon { ads.isInterstitialReady("int-late", "home") }
    }

    @Test
    fun reloadAfterTheActivityIsGoneLoadsNothing() {
        ads.loadInterstitialAd(ref, "int-gone")
        idleMain()
        assertTrue(ads.showInterstitialAd(ref, "int-gone", "home"))
        idleMain()
        // The reference is cleared before the reload delay passes, so the reload finds no activity
        // and the unit is still not ready two seconds later.
        ref.clear()
        idleMain(Duration.ofSeconds(2))
        assertFalse(ads.isInterstitialReady("int-gone", "home"))
    }

    @Test
    fun failedShowAnswersTrueAndReloadsAfterOneSecond() {
        ads.createInterstitialAd(act, arrayListOf("int-fail"))
        idleMain()
        // Finishing the activity makes the show fail, yet showInterstitialAd still answers true,
        // one Displayed message is still sent, and the unit is ready again after one second.
        act.finish()
        assertTrue(ads.showInterstitialAd(ref, "int-fail", "home"))
        assertReadyAfter(1000) { ads.isInterstitialReady("int-fail", "home") }
        assertEquals(listOf(shown), unityMessages().filter { "Displayed" in it })
    }

    @Test
    fun nothingReadyFallsBackToTheAppOpenAd() {
        val open = AdmobOpend.asInstance()
        // No interstitial exists under this id, so show answers false and falls back to the
        // app-open ad, which has none ready yet and only starts loading.
        assertFalse(ads.showInterstitialAd(ref, "int-none", "home"))
        idleMain() // the app-open ad was not ready: it loads now
        // The second attempt finds the loaded app-open ad and shows it, while still answering
        // false for the interstitial.
        assertFalse(ads.showInterstitialAd(ref, "int-none", "home"))
        assertTrue(open.isShowingAd)
        idleMain()
        assertFalse(open.isShowingAd)
        // The app-open fallback sends no Displayed message to Unity.
        assertTrue(unityMessages().none { "Displayed" in it })
        // The combined rewarded-to-interstitial name maps to home, and a plain home comes back
        // unchanged.
        assertEquals("home", ads.updatePlacement("rewarded_2_interstitial_home"))
        assertEquals("home", ads.updatePlacement("home"))
    }
}
