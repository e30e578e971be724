/*
 * Exercises the native ad singleton end to end. Loading waits for AdMob init, and a loaded ad is
 * bound into a NativeAdView added to the activity's content view. A fresh load replaces that view
 * every fifteen seconds. A failed load retries after ten seconds, repeated loads keep a single
 * refresh chain, and finishing the activity stops it. hiddenNative removes the view and destroys
 * the ad. shown() reads the NativeAdView children of the content view, so each assertion sees what
 * is actually on screen.
 */
package com.fenlazo.ad.admob

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.fenlazo.ad.R
import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdmobNativeAdTest {
    private val native = AdmobNativeAd.asInstance()
    private lateinit var act: UnityPlayerActivity

    private fun shown() = act.findViewById<ViewGroup>(android.R.id.content).children
        .filterIsInstance<NativeAdView>().toList()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)

    @Before
    fun setUp() {
        startProcess()
        act = gameActivity()
    }

    @Test
    fun loadsAfterInitBindsTheAdAndRefreshesEveryFifteenSeconds() {
        AdmobAdManager.setInitSuccess(false)
        // The load reads adUnitID, so it is set first; the expected texts below are built from
        // this id.
        native.adUnitID = "nat-main"
        native.loadNativeAd(act)
        idleMain()
        // Init is not done yet, so nothing is shown.
        assertTrue(shown().isEmpty())
        initAdmob(act)
        native.loadNativeAd(act)
        idleMain()
        val view = shown().single()
        assertEquals("Ad nat-main", text(view, R.id.tv_title).text)
        assertEquals("An ad from nat-main", text(view, R.id.tv_desc).text)
        assertEquals("Open", text(view, R.id.tv_action).text)
        assertNotNull(view.findViewById<ImageView>(R.id.iv_icon).drawable)
        val first = native.nativeAd!!
        // At 14,999 ms the view is still the same; the next millisecond reaches the 15 s refresh,
        // which puts up a new view and destroys the previous ad.
        idleMain(Duration.ofMillis(14_999))
        assertSame(view, shown().single())
        idleMain(Duration.ofMillis(1))
        assertNotSame(view, shown().single())
        assertTrue(first.isDestroyed)
        // Hiding removes the view and also destroys the current ad.
        native.hiddenNative(act)
        assertTrue(shown().isEmpty())
        assertTrue(native.nativeAd!!.isDestroyed)
    }

    @Test
    fun failedLoadRetriesAfterTenSeconds() {
        initAdmob(act)
        // The empty id makes the first load fail. The id is changed before the retry, so the retry
        // succeeds exactly at ten seconds: 9,999 ms plus 1 ms.
        native.adUnitID = ""
        native.loadNativeAd(act)
        native.adUnitID = "nat-retry"
        idleMain(Duration.ofMillis(9_999))
        assertTrue(shown().isEmpty())
        idleMain(Duration.ofMillis(1))
        assertEquals("Ad nat-retry", text(shown().single(), R.id.tv_title).text)
    }

    @Test
    fun aSecondLoadKeepsOneRefreshAndAFinishingActivityEndsIt() {
        // Counts successful loads in the SDK-AD log, which shows how many refreshes ran.
        fun loads() = ShadowLog.getLogsForTag("SDK-AD").count { "Native onAdLoaded" in it.msg }
        initAdmob(act)
        native.adUnitID = "nat-once"
        native.loadNativeAd(act)
        // Two loads in a row, yet 15 s later only one more load is logged, so only one refresh
        // chain runs.
        native.loadNativeAd(act)
        idleMain()
        val before = loads()
        idleMain(Duration.ofSeconds(15))
        assertEquals(before + 1, loads())
        act.finish()
        // Once the activity is finishing, another 15 s logs no further load.
        idleMain(Duration.ofSeconds(15))
        assertEquals(before + 1, loads())
    }

    @Test
    fun missingBodyAndActionAreInvisible() {
        // An ad with only a title: the missing body and call to action leave their views
        // INVISIBLE, which keeps their layout space, rather than GONE.
        native.nativeAd = NativeAd("title", null, null, null)
        native.displayNative(act)
        val view = shown().single()
        assertEquals("title", text(view, R.id.tv_title).text)
        assertEquals(View.INVISIBLE, text(view, R.id.tv_desc).visibility)
        assertEquals(View.INVISIBLE, text(view, R.id.tv_action).visibility)
    }
}
