/*
 * Checks the rewarded ad singleton. Units created by list or loaded one by one become ready after
 * AdMob init. A viewed ad rewards the listener, tells Unity and reloads after one second, and
 * release makes the unit not ready. Failed shows answer true but give no reward, report false to
 * Unity and reload after 2, 4 and 8 seconds. Every test uses its own unit id because the singleton
 * keeps units across tests.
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

/** The singleton keeps units across tests: each test uses its own unit id. */
@RunWith(RobolectricTestRunner::class)
class AdmobRewardAdTest {
    private val ads = AdmobRewardAd.asInstance()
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
    fun viewedAdRewardsTheListenerAndReloadsAfterOneSecond() {
        ads.createRewardAd(act, arrayListOf("rw-create"))
        val listener = RecordingListener()
        ads.loadRewardAd(ref, "rw-main", listener)
        idleMain()
        // rw-create was only created, never loaded by hand, so its readiness shows that
        // createRewardAd loads it.
        assertTrue(ads.isRewardReady("rw-create", "coins"))
        assertTrue(ads.showRewardAd(ref, "rw-main", "coins"))
        assertReadyAfter(1000) { ads.isRewardReady("rw-main", "coins") }
        // Exactly one reward event reaches the listener, for the coins placement.
        assertEquals(listOf("reward:coins:true:coins"), listener.events)
        assertTrue("AndroidResult.getAdDisplayedResult(coins_true)" in unityMessages())
        ads.releaseAd("rw-main")
        assertFalse(ads.isRewardReady("rw-main", "coins"))
    }

    @Test
    fun unitAskedForBeforeInitLoadsOnTheMainThreadOnceInitIsDone() {
        AdmobAdManager.setInitSuccess(false)
        ads.createRewardAd(act, arrayListOf("rw-late"))
        AdmobAdManager.setInitSuccess(true)
        assertReadySoon { ads.isRewardReady("rw-late", "coins") }
    }

    @Test
    fun failedShowsAnswerFalseWithoutRewardAndBackOff() {
        // rw-none was never loaded, so show answers false; the three-message check below shows it
        // sent no Displayed message either.
        assertFalse(ads.showRewardAd(ref, "rw-none", "coins"))
        val listener = RecordingListener()
        ads.loadRewardAd(ref, "rw-fail", listener)
        idleMain()
        // Finishing the activity makes every later show fail.
        act.finish()
        // Each failed show doubles the wait (2, 4, then 8 seconds), unlike the fixed one second
        // after a viewed ad.
        for (seconds in listOf(2L, 4, 8)) {
            assertTrue(ads.showRewardAd(ref, "rw-fail", "coins"))
            assertReadyAfter(seconds * 1000) { ads.isRewardReady("rw-fail", "coins") }
        }
        assertTrue(listener.events.isEmpty())
        assertEquals(
            List(3) { "AndroidResult.getAdDisplayedResult(coins_false)" },
            unityMessages().filter { "Displayed" in it }
        )
    }
}
