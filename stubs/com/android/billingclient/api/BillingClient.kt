// Stand-in for Google Play Billing, which needs the Play Store. It answers unpaid: the connection
// succeeds, product details answer for the product asked, a launched flow ends as cancelled by
// the user, and the account owns nothing. The account's side is BillingClient.store; only test
// code may put another BillingStore in its place. Callbacks come on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int, val debugMessage: String = "")

/** The Play account's side of purchases. */
interface BillingStore {
    /** The purchases the flow makes, or null when the user leaves it without paying. */
    fun buy(flow: BillingFlowParams): List<Purchase>?

    fun owned(productType: String): List<Purchase>

    /** The response code of consuming (in-app) or acknowledging (subs) a purchase. */
    fun consume(purchaseToken: String): Int

    fun acknowledge(purchaseToken: String): Int
}

/** A Play account that buys nothing. */
object UnpaidStore : BillingStore {
    override fun buy(flow: BillingFlowParams): List<Purchase>? = null

    override fun owned(productType: String) = emptyList<Purchase>()

    override fun consume(purchaseToken: String) = BillingClient.BillingResponseCode.ITEM_NOT_OWNED

    override fun acknowledge(purchaseToken: String) = BillingClient.BillingResponseCode.ITEM_NOT_OWNED
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    private val main = Handler(Looper.getMainLooper())
    var isReady = false
        private set

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    private var closed = false

    /** A client whose connection was ended cannot connect again. */
    fun startConnection(stateListener: BillingClientStateListener) {
        main.post {
            if (closed) {
                stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is closed"))
                return@post
            }
            isReady = true
            stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        isReady = false
        closed = true
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, responseListener: ProductDetailsResponseListener) {
        main.post {
            val details = params.productList.map {
                val offers = if (it.productType == ProductType.SUBS) {
                    listOf(ProductDetails.SubscriptionOfferDetails("offer-${it.productId}"))
                } else null
                ProductDetails(it.productId, it.productType, offers)
            }
            responseListener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details)
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)
        main.post {
            val purchases = store.buy(params)
            if (purchases == null) {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Payment cancelled"), null)
            } else {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), purchases)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener)
    }

    companion object {
        @JvmStatic
        var store: BillingStore = UnpaidStore

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class Purchase(
    val purchaseToken: String,
    val products: List<String>,
    val purchaseState: Int,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean
) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class ProductDetails(
    val productId: String,
    val productType: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    class SubscriptionOfferDetails(val offerToken: String)
}
