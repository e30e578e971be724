package com.unity3d.player

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.fenlazo.SpUtil
import com.fenlazo.firebase.FirebaseManager
import com.fenlazo.handler.CrashHandler
import com.fenlazo.startProcess
import com.fenlazo.unityMessages
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** One test: the process lifecycle is JVM-wide, and a second App would observe it too. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startInitialisesTheSdkAndTellsUnityOfForeground() {
        startProcess()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler())
        val userId = SpUtil.intance.getString("uuid")
        assertTrue(userId.isNotEmpty())
        assertEquals(userId, Adjust.sessionCallbackParameters["user_id"])
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config!!.environment)
        assertEquals(userId, FirebaseAnalytics.getInstance(app).userId)
        assertTrue(FirebaseManager.initSuccess)

        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertEquals(listOf("AndroidResult.App2Foreground()"), unityMessages())
        // LogUtil is switched on by the base library's flag: the token fetch is logged.
        assertTrue(ShadowLog.getLogsForTag("FCM-").isNotEmpty())

        // An uncaught exception is handed on to the handler that was there before.
        val seen = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        CrashHandler.instance.init()
        val crash = IllegalStateException()
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf(crash), seen)
    }
}
