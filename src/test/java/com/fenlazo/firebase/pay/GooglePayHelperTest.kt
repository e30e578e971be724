/*
 * Tests GooglePayHelper purchases against a billing store swapped into BillingClient. PaidStore
 * returns its purchases from both the purchase flow and the owned query, records the flow
 * parameters and the consumed or acknowledged tokens, and answers OK. buy waits on a latch for the
 * purchase listener, and tearDown restores UnpaidStore. The cases cover an unpaid flow that fails
 * and closes the connection, in-app items being consumed, and subscriptions acknowledged once.
 * They also check that pending purchases are left alone, and that a VIP upgrade replaces the
 * stored old_purchase_token at full price.
 */
package com.fenlazo.firebase.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.UnpaidStore
import com.fenlazo.SpUtil
import com.fenlazo.idleMain
import com.fenlazo.startProcess
import com.unity3d.player.UnityPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A paid Play account: the flow buys [purchases]; what the app does with them is recorded. */
class PaidStore(private val purchases: List<Purchase>) : BillingStore {
    /**
     * The last flow passed to buy; it stays null until a flow is launched.
     */
    var flow: BillingFlowParams? = null
    val consumed = mutableListOf<String>()
    val acknowledged = mutableListOf<String>()

    override fun buy(flow: BillingFlowParams) = purchases.also { this.flow = flow }
    /**
     * The same list answers both the purchase flow and the owned query.
     */
    override fun owned(productType: String) = purchases
    override fun consume(purchaseToken: String) = BillingClient.BillingResponseCode.OK.also { consumed += purchaseToken }
    override fun acknowledge(purchaseToken: String) =
        BillingClient.BillingResponseCode.OK.also { acknowledged += purchaseToken }
}

/**
 * Defaults to a purchased, unacknowledged, auto-renewing vip purchase; the tests vary only the
 * token, the state and the acknowledgement.
 */
fun purchase(token: String, state: Int = Purchase.PurchaseState.PURCHASED, acknowledged: Boolean = false) =
    Purchase(token, listOf("vip"), state, acknowledged, isAutoRenewing = true)

@RunWith(RobolectricTestRunner::class)
class GooglePayHelperTest {

    private lateinit var helper: GooglePayHelper
    private val bought = mutableListOf<Purchase>()
    // JUnit builds a new instance for each test, so every test gets a fresh latch, which the
    // listener's first purchase counts down.
    private val listened = CountDownLatch(1)

    @Before
    fun setUp() {
        startProcess()
        helper = GooglePayHelper(Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get())
        helper.setOnProductPurchaseListener(object : GooglePayHelper.OnProductPurchaseListener {
            override fun onPurchase(purchase: Purchase) {
                bought += purchase
                listened.countDown()
            }
        })
    }

    @After
    fun tearDown() {
        BillingClient.store = UnpaidStore
    }

    /** Buys with [store] and waits until the listener hears of a purchase. */
    private fun buy(store: PaidStore, type: String, isVip: Boolean = false) {
        BillingClient.store = store
        helper.startConnection("vip", type, isVip)
        idleMain()
        // Besides idleMain, the test waits up to five seconds on the latch and fails if no
        // purchase was heard.
        assertTrue(listened.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun unpaidFlowFailsAndClosesTheConnectionAndTheNextPurchaseStillRuns() {
        // Without a PaidStore installed, the flow fails.
        helper.startConnection("gems", "inapp")
        idleMain()
        val deadline = System.currentTimeMillis() + 5000
        // Polls until the ----sub tag has a log entry and the client is no longer ready, and fails
        // after five seconds.
        while (ShadowLog.getLogsForTag("----sub").isEmpty() || helper.billingClient.isReady) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
        assertTrue(bought.isEmpty())
        // A purchase on the same helper still reaches the listener after the failed one.
        buy(PaidStore(listOf(purchase("paid"))), "inapp")
        assertEquals(listOf("paid"), bought.map { it.purchaseToken })
    }

    @Test
    fun inappIsConsumedAndPendingLeftAlone() {
        // The pending purchase is neither consumed nor reported, so only paid reaches the
        // listener.
        val store = PaidStore(listOf(purchase("pending", Purchase.PurchaseState.PENDING), purchase("paid")))
        buy(store, "inapp")
        assertEquals(listOf("paid"), store.consumed)
        assertTrue(store.acknowledged.isEmpty())
        assertEquals(listOf("paid"), bought.map { it.purchaseToken })
    }

    @Test
    fun subIsAcknowledgedOnce() {
        // old is already acknowledged, so only paid gets acknowledged, and subscriptions are never
        // consumed.
        val store = PaidStore(listOf(purchase("old", acknowledged = true), purchase("paid")))
        buy(store, "subs")
        assertEquals(listOf("paid"), store.acknowledged)
        assertTrue(store.consumed.isEmpty())
        assertEquals(listOf("paid"), bought.map { it.purchaseToken })
        assertEquals("offer-vip", store.flow!!.productDetailsParamsList[0].offerToken)
    }

    @Test
    fun vipUpgradeReplacesTheStoredSubAtFullPrice() {
        val store = PaidStore(listOf(purchase("paid")))
        // A stored old_purchase_token turns the VIP subs flow into an upgrade of that
        // subscription.
        SpUtil.intance.putString("old_purchase_token", "old")
        buy(store, "subs", isVip = true)
        val update = store.flow!!.subscriptionUpdateParams!!
        assertEquals("old", update.oldPurchaseToken)
        // IMMEDIATE_AND_CHARGE_FULL_PRICE replaces the old subscription at once and charges the
        // full price of the new one.
        assertEquals(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE, update.replaceProrationMode)
    }

    @Test
    fun noUpgradeWithoutStoredToken() {
        val store = PaidStore(listOf(purchase("paid")))
        buy(store, "subs", isVip = true)
        // Without a stored token, even a VIP buy carries no update parameters.
        assertNull(store.flow!!.subscriptionUpdateParams)
    }
}
