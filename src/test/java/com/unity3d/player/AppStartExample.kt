package com.unity3d.player

import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.fenlazo.unityMessages
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/**
 * The start command of the README, not a test: Robolectric creates App from the manifest, the
 * process starts, the player activity comes up, goes to the background for two seconds and comes
 * back; then it prints what reached Unity.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartExample {
    @Test
    fun run() {
        startProcess()
        val player = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        player.pause().stop()
        idleMain(Duration.ofSeconds(1))
        Thread.sleep(2000)
        player.restart().resume()
        idleMain()
        unityMessages().forEach { println("Unity <- $it") }
    }
}
