package com.fenlazo.ad.admob

import com.fenlazo.ad.IAdListener
import com.fenlazo.idleMain
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import java.time.Duration

fun gameActivity(): UnityPlayerActivity =
    Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()

fun initAdmob(activity: UnityPlayerActivity) {
    AdmobAdManager.asInstance().initSdk(activity)
    idleMain()
}

/** Runs what is due now, then checks that [ready] turns true exactly [ms] later. */
fun assertReadyAfter(ms: Long, ready: () -> Boolean) {
    idleMain()
    assertFalse(ready())
    idleMain(Duration.ofMillis(ms - 1))
    assertFalse(ready())
    idleMain(Duration.ofMillis(1))
    assertTrue(ready())
}

/** Runs the main looper until [ready] turns true, within 3 s: for work started on another thread. */
fun assertReadySoon(ready: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 3000
    while (!ready()) {
        assertTrue(System.currentTimeMillis() < deadline)
        Thread.sleep(20)
        idleMain()
    }
}

/** The game's listener: records what it is told. */
class RecordingListener : IAdListener {
    val events = mutableListOf<String>()
    override fun loadAd(placement: String) {}
    override fun loadAd(extraData: HashMap<String, Any>) {}
    override fun close(placement: String) {
        events += "close:$placement"
    }
    override fun reward(placement: String, reward: Boolean, extraData: HashMap<String, Any>) {
        events += "reward:$placement:$reward:${extraData[AdmobRewardAd.PLACEMENT]}"
    }
}
