/*
 * Checks that AdjustManager.initAdjust passes the app token, the environment and a suppressed log
 * level to Adjust. It also checks that initAdjust replaces the user_id session parameter only when
 * given a non-blank id, and forwards activity resume and pause. A user_id is already present once
 * the player activity is created, so a blank id leaves that one in place.
 */
package com.fenlazo.statistics

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.fenlazo.startProcess
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdjustManagerTest {

    @Test
    fun initHandsAdjustTheConfigAndForwardsResumeAndPause() {
        startProcess()
        val player = Robolectric.buildActivity(UnityPlayerActivity::class.java).create()
        val startId = Adjust.sessionCallbackParameters["user_id"]
        assertNotNull(startId)

        // A blank user id keeps the user_id set at start.
        AdjustManager.asInstance().initAdjust(player.get(), "token", AdjustConfig.ENVIRONMENT_SANDBOX, " ")
        val config = Adjust.config!!
        assertEquals("token", config.appToken)
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.environment)
        assertEquals(LogLevel.SUPRESS, config.logLevel)
        assertEquals(startId, Adjust.sessionCallbackParameters["user_id"])

        // The other parameters take their defaults; the real id u1 replaces user_id.
        AdjustManager.asInstance().initAdjust(player.get(), environment = "sandbox", userId = "u1")
        assertEquals("u1", Adjust.sessionCallbackParameters["user_id"])

        // The activity is resumed only after both init calls, so every registered forwarder sees
        // this one resume.
        player.start().resume()
        assertTrue(Adjust.isResumed)
        // App's registration and one for each call above.
        assertEquals(3, ShadowLog.getLogsForTag("Adjust").count { it.msg == "onResume" })
        player.pause()
        assertFalse(Adjust.isResumed)
    }
}
