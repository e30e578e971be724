/*
 * Drives the player activity into the background and back twice and checks what reaches Unity.
 * Each return sends a foreground message, and a gap message in whole seconds comes first only
 * after being away at least one second.
 */
package com.unity3d.player

import com.fenlazo.SpUtil
import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.fenlazo.unityMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** One test: the process lifecycle is JVM-wide, and a second App would observe it too. */
@RunWith(RobolectricTestRunner::class)
class ForegroundGapTest {

    @Test
    fun gapIsSentInWholeSecondsOnlyFromOneSecondAway() {
        startProcess()
        val player = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertEquals(listOf("AndroidResult.App2Foreground()"), unityMessages())

        player.pause().stop()
        idleMain(Duration.ofSeconds(1)) // ProcessLifecycleOwner sends ON_STOP 700 ms after the last stop
        assertTrue(SpUtil.intance.getLong("lastGoBackGroundTime") > 0)
        // 1.1 s away makes a gap of 1 whole second, so GoBackGroundGap(1) comes before
        // App2Foreground.
        Thread.sleep(1100)
        player.restart().resume()
        assertEquals(
            listOf("AndroidResult.GoBackGroundGap(1)", "AndroidResult.App2Foreground()"),
            unityMessages().drop(1)
        )

        player.pause().stop()
        idleMain(Duration.ofSeconds(1))
        // No sleep this time, so the gap stays under a second and no gap message is sent; drop(3)
        // skips the three earlier messages.
        player.restart().resume()
        assertEquals(listOf("AndroidResult.App2Foreground()"), unityMessages().drop(3))
    }
}
