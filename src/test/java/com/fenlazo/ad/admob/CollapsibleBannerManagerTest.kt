/*
 * Tests the collapsible banner manager. load adds a bottom-centred AdView to the content view,
 * hidden until displayBanner asks for it, and a loaded banner adds its revenue to the
 * TaichiTroasCache value. Displaying after a load reloads into a fresh AdView that replaces the
 * old one. Displaying before the load makes the banner visible as soon as it is added. banner(dp)
 * checks the last child: 50 dp high on a phone, 90 dp on an sw600dp screen, with the ad size
 * BANNER in both cases.
 */
package com.fenlazo.ad.admob

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenlazo.ad.utils.AdSpUtil
import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class CollapsibleBannerManagerTest {
    private lateinit var act: UnityPlayerActivity
    private lateinit var banners: CollapsibleBannerManager

    /** The banner last added to the content view, checked to sit at the bottom [dp] high. */
    private fun banner(dp: Int): AdView {
        val content = act.findViewById<ViewGroup>(android.R.id.content)
        val view = content.getChildAt(content.childCount - 1) as AdView
        val params = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, params.gravity)
        // Height is dp times density, truncated to an int; for example, 50 dp at a density of 2.0
        // gives 100 px.
        assertEquals((act.resources.displayMetrics.density * dp).toInt(), params.height)
        assertSame(AdSize.BANNER, view.adSize)
        return view
    }

    @Before
    fun setUp() {
        startProcess()
        act = gameActivity()
        // The manager remembers its banner and display wish for the process: start afresh.
        CollapsibleBannerManager::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        // After the reflective reset, asInstance builds a new manager for this test.
        banners = CollapsibleBannerManager.asInstance()
    }

    @Test
    fun loadedBannerStaysHiddenUntilDisplayedAndReportsRevenue() {
        // The cache starts at zero, so the revenue added by the load can be read directly.
        AdSpUtil.instance.putFloat("TaichiTroasCache", 0f)
        banners.load(act, "ban-phone", WeakReference(act))
        val view = banner(50)
        assertEquals(View.GONE, view.visibility)
        // Not ready until idleMain lets the load complete.
        assertFalse(banners.isReady())
        idleMain()
        assertTrue(banners.isReady())
        // One loaded banner leaves 0.005 in the cache, which is below the one-cent sum at which
        // ReportUtil resets it.
        assertEquals(0.005f, AdSpUtil.instance.getFloat("TaichiTroasCache", 0f), 1e-6f)
        banners.displayBanner(act, "home")
        val shown = banner(50) // reloaded into a fresh view that replaces the old one
        assertNull(view.parent)
        assertEquals("ban-phone", shown.adUnitId)
        assertEquals(View.VISIBLE, shown.visibility)
        banners.hiddenBanner(act, "home")
        assertEquals(View.GONE, shown.visibility)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun displayAskedBeforeLoadShowsATabletBannerUntilHidden() {
        // Display is asked before any load, so the banner that load adds is visible at once.
        banners.displayBanner(act, "home")
        banners.load(act, "ban-tablet", WeakReference(act))
        // The sw600dp qualifier gives the 90 dp tablet height, though the size checked is still
        // BANNER.
        val view = banner(90)
        assertEquals(View.VISIBLE, view.visibility)
        banners.hiddenBanner(act, "home")
        assertEquals(View.GONE, view.visibility)
    }
}
