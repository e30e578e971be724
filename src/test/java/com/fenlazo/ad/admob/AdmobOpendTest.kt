package com.fenlazo.ad.admob

import com.fenlazo.idleMain
import com.fenlazo.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** One test: the singleton keeps one ad. */
@RunWith(RobolectricTestRunner::class)
class AdmobOpendTest {

    private fun logged(msg: String) = ShadowLog.getLogsForTag("SDK-AD").count { it.msg == msg }

    @Test
    fun keepsOneAdShowsItOnceAndLoadsTheNext() {
        startProcess()
        val act = gameActivity()
        val open = AdmobOpend.asInstance()
        var completed = 0
        val listener = object : OnShowAdCompleteListener {
            override fun onShowAdComplete() {
                completed++
            }
        }
        // None ready: the listener is told at once and a load starts; no second load meanwhile.
        open.showAdIfAvailable(act, listener)
        assertEquals(1, completed)
        open.loadAd(act)
        idleMain()
        open.loadAd(act)
        idleMain()
        assertEquals(1, logged("Ad was loaded."))

        open.showAdIfAvailable(act, listener)
        assertTrue(open.isShowingAd)
        idleMain()
        assertFalse(open.isShowingAd)
        assertEquals(2, completed)
        assertEquals(1, logged("Ad showed fullscreen content."))
        assertEquals(2, logged("Ad was loaded."))
        // The next show plays the new ad; a second show of a used one would fail.
        open.showAdIfAvailable(act, listener)
        idleMain()
        assertEquals(2, logged("Ad showed fullscreen content."))
    }
}
