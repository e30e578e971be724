/*
 * Checks SubStateHelper.querySubState, which reports whether the user is VIP together with the
 * owned purchases. query() builds the helper on a set-up activity, waits up to five seconds on a
 * latch for the callback and returns its pair. An unpaid store gives false and an empty list. A
 * store with a purchased, renewing subscription gives true with the whole owned list, pending
 * entries included, and stores that subscription's token as old_purchase_token.
 */
package com.fenlazo.firebase.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.UnpaidStore
import com.fenlazo.SpUtil
import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.unity3d.player.UnityPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SubStateHelperTest {

    @Before
    fun setUp() = startProcess()

    @After
    fun tearDown() {
        BillingClient.store = UnpaidStore
    }

    private fun query(): Pair<Boolean, List<Purchase>> {
        var state: Pair<Boolean, List<Purchase>>? = null
        val done = CountDownLatch(1)
        SubStateHelper(Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get())
            .querySubState { isVip, list -> state = isVip to list; done.countDown() }
        idleMain()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return state!!
    }

    @Test
    fun unpaidIsNotVip() {
        assertEquals(false to emptyList<Purchase>(), query())
    }

    @Test
    fun renewingPurchasedSubMakesVipAndKeepsItsToken() {
        val owned = listOf(purchase("pending", Purchase.PurchaseState.PENDING), purchase("sub"))
        BillingClient.store = PaidStore(owned)
        assertEquals(true to owned, query())
        // GooglePayHelper reads this stored token as oldPurchaseToken for a VIP upgrade.
        assertEquals("sub", SpUtil.intance.getString("old_purchase_token"))
    }
}
