package com.fenlazo

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * What Android does at process start: the manifest's provider runs the androidx.startup
 * initializers. AppInitializer is JVM-wide, so it is cleared first for this test's Application.
 */
fun startProcess() {
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    Robolectric.setupContentProvider(
        InitializationProvider::class.java, "com.dravorio.fun.free.ballsortpro.androidx-startup"
    )
}

/** The messages that reached Unity, as object.method(message). */
fun unityMessages(): List<String> = ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG).map { it.msg }

/** Runs the main looper, moving its clock on by the given time. */
fun idleMain(duration: Duration = Duration.ZERO) {
    ShadowLooper.idleMainLooper(duration.toMillis(), TimeUnit.MILLISECONDS)
}
