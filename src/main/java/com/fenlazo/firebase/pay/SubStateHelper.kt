/*
 * Checks through Play Billing whether the user holds an active subscription. querySubState
 * connects the client and reports the connection time. It then queries SUBS purchases in a
 * coroutine. The first auto-renewing purchased subscription marks the user as VIP and has its
 * token stored. When setup or the query fails, or the service disconnects, the callback gets the
 * current isVip and list values instead.
 */
package com.fenlazo.firebase.pay

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.fenlazo.SpUtil
import com.fenlazo.StatisticsTimeUtils
import com.fenlazo.firebase.util.FirebaseReportUtil
import com.fenlazo.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SubStateHelper(
    activity: Activity
) {
    private val purchasesUpdatedListener = PurchasesUpdatedListener { _: BillingResult, _: List<Purchase>? ->
        MainScope().launch(Dispatchers.Default) {

        }
    }

    /**
     * Kept as a builder, and querySubState calls build() for each query.
     */
    internal val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
    internal var billingClient = BillingClient.newBuilder(activity)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

     fun querySubState(
        querySubCall: ((isVip: Boolean, purchaseList: List<Purchase>) -> Unit)?
    ) {
        // Starts a timer keyed purchase_conn, which onBillingSetupFinished reads back to report
        // the connection cost.
        StatisticsTimeUtils.beginTimeCalculate("purchase_conn")
        // These are shared with the listener callbacks and stay false and empty unless a
        // successful query fills them.
        var isVip = false
        val purchasesList = ArrayList<Purchase>()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val cossTime = StatisticsTimeUtils.getTimeCalculate("purchase_conn")
                FirebaseReportUtil.reportPurchase("purchase_conn",
                    state = true,
                    cost = cossTime
                )
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // queryPurchasesAsync is a suspend function, so the query runs in a coroutine
                    // on the Default dispatcher, and querySubCall is invoked off the main thread.
                    MainScope().launch(Dispatchers.Default) {
                        val result = billingClient.queryPurchasesAsync(
                            params.build()
                        )
                        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                            purchasesList.addAll(result.purchasesList)
                            // Only the first purchase that is both auto-renewing and PURCHASED
                            // counts. For example, a non-renewing purchase followed by an active
                            // one makes the user VIP through the second, and its token is saved as
                            // old_purchase_token.
                            purchasesList.firstOrNull {
                                it.isAutoRenewing && it.purchaseState == Purchase.PurchaseState.PURCHASED
                            }?.also { p ->
                                SpUtil.getIntance()
                                    .putString("old_purchase_token", p.purchaseToken)
                                isVip = true
                            }
                            // The callback receives every queried purchase, not just the VIP one.
                            querySubCall?.invoke(isVip, purchasesList)
                            LogUtil.d("querySubState","isVip-state :" + isVip)
                        }else{
                            querySubCall?.invoke(isVip, purchasesList)
                        }
                    }

                } else {
                    querySubCall?.invoke(isVip, purchasesList)
                }
            }
            override fun onBillingServiceDisconnected() {
                Log.d("billingClient", "onBillingServiceDisconnected")
                // Reports whatever isVip and purchasesList hold at the moment of disconnect.
                querySubCall?.invoke(isVip, purchasesList)
            }
        })
    }
}
