/*
 * Opens the in-app review dialog on a set-up UnityPlayerActivity and checks that, once the main
 * looper has run the review flow, the success callback has run exactly once and the fail callback
 * never.
 */
package com.fenlazo.firebase.appReview

import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewUtilTest {

    @Test
    fun successRunsAfterTheFlowEnds() {
        startProcess()
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        ReviewUtil.openReviewDialog(activity, { calls += "success" }, { calls += "fail" })
        idleMain()
        assertEquals(listOf("success"), calls)
    }
}
