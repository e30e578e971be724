/*
 * Runs a purchase of one product through the Play Billing client, tied to one Activity that is
 * held weakly. startConnection builds a client when needed and connects it. After the first
 * successful setup, it stores the product type and id in shared fields, queries that product's
 * details and opens the purchase screen. Results come back to purchasesUpdatedListener on a
 * background coroutine, which consumes one-time products or acknowledges subscriptions. When that
 * succeeds, it tells the registered listener and ends the connection. Each stage reports its
 * success and elapsed time to FirebaseReportUtil under a stage name.
 */
package com.fenlazo.firebase.pay

import android.app.Activity
import android.text.TextUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.fenlazo.SpUtil
import com.fenlazo.StatisticsTimeUtils
import com.fenlazo.firebase.util.FirebaseReportUtil
import com.fenlazo.log.LogUtil
import com.google.firebase.crashlytics.internal.model.ImmutableList
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GooglePayHelper(context: Activity) {

    companion object {
        const val MAX_RETRY_CONNECT_COUNT = 5
    }

    private var maxRetryConnectValue = 0
    /**
     * If the activity has been collected, no new client is built and launchBillingFlow is skipped.
     */
    private var softContext: WeakReference<Activity> = WeakReference(context)
    /**
     * The first startConnection must run while the activity is alive; otherwise this property is
     * read before it is set and throws.
     */
    internal lateinit var billingClient: BillingClient
    /**
     * Each callback starts a new coroutine on Dispatchers.Default. Because handlePurchase and
     * handlePurchaseSub suspend, the "purchase_result" report is sent only after every purchase in
     * the list has been processed.
     */
    private var purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
            MainScope().launch(Dispatchers.Default) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    //付款成功
                    for (purchase in purchases) {
                        // The branch uses the type stored at setup, not anything read from the
                        // purchase, so every purchase in one callback is handled the same way.
                        if (TextUtils.equals(productType, "subs")) {
                            handlePurchaseSub(purchase)
                        } else {
                            handlePurchase(purchase)
                        }
                    }
                    FirebaseReportUtil.reportPurchase("purchase_result", true, null, productId)
                } else {
                    LogUtil.d("----sub", "支付失败  ${billingResult.debugMessage}")
                    //付款失败
                    billingClient.endConnection()
                    FirebaseReportUtil.reportPurchase("purchase_result", false, null, productId)
                }
            }
        }
    /**
     * These are set only after a successful first setup. They are read later by the purchase
     * listener and the confirm reports.
     */
    internal var productType = ""
    internal var productId = ""

    /**
     * With reConnected set to true, only the connection is made and reported: no query runs and
     * the stored product fields keep their earlier values.
     */
    fun startConnection(
        id: String,
        productType: String,
        isVip: Boolean = false,
        reConnected:Boolean = false,
        call: (() -> Unit)? = null
    ) {
        // The timer named "purchase_conn" is read in onBillingSetupFinished, so the reported time
        // covers the whole setup round trip.
        StatisticsTimeUtils.beginTimeCalculate("purchase_conn")
        val activity = softContext.get()
        // A client whose connection has ended cannot be reused, so a new one is built.
        if (activity != null && (!this::billingClient.isInitialized || !billingClient.isReady)) {
            billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build()
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                val time = StatisticsTimeUtils.getTimeCalculate("purchase_conn")
                FirebaseReportUtil.reportPurchase("purchase_conn", responseCode == BillingClient.BillingResponseCode.OK, time, id,reConnected)
                // The fields are stored before queryProduct so the later purchase callback can
                // pick the right confirm path.
                if (responseCode == BillingClient.BillingResponseCode.OK && !reConnected) {
                    this@GooglePayHelper.productType = productType
                    this@GooglePayHelper.productId = id
                    queryProduct(id, productType, isVip)
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * This queries exactly one product, and only the first returned detail is used.
     */
    internal fun queryProduct(productId: String, productType: String,isVip:Boolean = false) {
        StatisticsTimeUtils.beginTimeCalculate("purchase_query")
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(
                ImmutableList.from(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                        .setProductType(productType).build()
                )
            ).build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetails ->
            val time = StatisticsTimeUtils.getTimeCalculate("purchase_query")
            var success = false
            // An OK response is reported as success even when the list is empty. For example, size
            // 0 gives success true, but no billing flow is launched.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val size = productDetails.size
                if (size > 0) {
                    val productDetail = productDetails[0]
                    launchBillingFlow(productDetail,isVip)
                }
                success = true
            }
            FirebaseReportUtil.reportPurchase("purchase_query", success, time, productId)
        }
    }

    /**
     * This assembles the flow parameters for one product and opens the purchase screen on the
     * weakly held activity.
     */
    private fun launchBillingFlow(productDetails: ProductDetails,isVip:Boolean = false) {
        StatisticsTimeUtils.beginTimeCalculate("purchase_launch")
        //VIP升级需要传入旧的token
        var productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(productDetails)
                    .apply {
                        // For subscriptions, the token of the first offer is attached. If that
                        // offer has no token, none is set.
                        if (TextUtils.equals(productType, "subs")) {
                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails() for a list of offers that are available to the user
                            productDetails.subscriptionOfferDetails?.let { subscriptionOfferDetails ->
                                val token = subscriptionOfferDetails[0]?.offerToken
                                if (token != null) {
                                    setOfferToken(token)
                                }
                            }
                        }
                    }.build()
            )
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .apply {
                    // When isVip is true and a token is stored under "old_purchase_token", the new
                    // subscription replaces the old one at once and is charged at full price. An
                    // empty stored token gives a plain purchase.
                    if (isVip) {
                        val token =
                            SpUtil.getIntance().getString("old_purchase_token", "")
                        if (token.isNotEmpty()) {
                            val updateParams =
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(token)
                                    .setReplaceProrationMode(
                                        BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE
                                    )
                                    .build()
                            setSubscriptionUpdateParams(updateParams)
                        }
                    }
                }
                .build()

        // If the activity is gone, nothing is launched and no "purchase_launch" report is sent.
        softContext.get()?.let {
            val time = StatisticsTimeUtils.getTimeCalculate("purchase_launch")
            // An OK code here only means the purchase screen was shown; the outcome of the
            // purchase arrives through purchasesUpdatedListener.
            val billingResult = billingClient.launchBillingFlow(it, billingFlowParams)
            val responseCode = billingResult.responseCode
            FirebaseReportUtil.reportPurchase(
                "purchase_launch",
                responseCode == BillingClient.BillingResponseCode.OK,
                time,
                productDetails.productId
            )
        }
    }

    /**
     * Pending or otherwise unfinished purchases return at once. Consuming a purchased item lets
     * the same product be bought again.
     */
    internal suspend fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        // 消耗未订阅的商品
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // The "purchase_confirm" timer starts inside the IO block, right before the consume call.
        val consumePurchase = withContext(Dispatchers.IO) {
            StatisticsTimeUtils.beginTimeCalculate("purchase_confirm")
            billingClient.consumePurchase(consumeParams)
        }
        val billingResponseCode = consumePurchase.billingResult.responseCode
        // If the consume fails, nothing is reported, the listener is not called and the connection
        // stays open.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            val time = StatisticsTimeUtils.getTimeCalculate("purchase_confirm")
            FirebaseReportUtil.reportPurchase("purchase_confirm", true, time, productId)
            onProductPurchaseListener?.onPurchase(purchase)
            billingClient.endConnection()
        }
    }

    /**
     * This handles subscriptions, which are acknowledged rather than consumed.
     */
    internal suspend fun handlePurchaseSub(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        // An already acknowledged purchase triggers no report, no callback and no end of the
        // connection.
        if (!purchase.isAcknowledged) {
            // 确认订阅
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
            val acknowledgePurchaseBillingResult = withContext(Dispatchers.IO) {
                StatisticsTimeUtils.beginTimeCalculate("purchase_confirm")
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
            }
            val billingResponseCode = acknowledgePurchaseBillingResult.responseCode
            // On success, the flow matches handlePurchase: report, notify the listener, then end
            // the connection.
            if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                val time = StatisticsTimeUtils.getTimeCalculate("purchase_confirm")
                FirebaseReportUtil.reportPurchase("purchase_confirm", true, time, productId)
                onProductPurchaseListener?.onPurchase(purchase)
                billingClient.endConnection()
            }
        }
    }

    /**
     * This is called once for each purchase that was confirmed successfully.
     */
    interface OnProductPurchaseListener {
        fun onPurchase(purchase: Purchase)
    }

    private var onProductPurchaseListener: OnProductPurchaseListener? = null

    fun setOnProductPurchaseListener(onProductPurchaseListener: OnProductPurchaseListener) {
        this.onProductPurchaseListener = onProductPurchaseListener
    }

    /**
     * This only drops the callback: later purchases are still confirmed, but no listener is told.
     */
    fun destory() {
        onProductPurchaseListener = null
    }

}
