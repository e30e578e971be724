// Stand-in for Google Play Billing's Kotlin extensions (billing-ktx): the suspend calls, answered
// by BillingClient.store.
package com.android.billingclient.api

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

/**
 * Always answers OK in this stub; Play Billing can also return error codes.
 */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK), BillingClient.store.owned(params.productType))

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    ConsumeResult(BillingResult(BillingClient.store.consume(params.purchaseToken)), params.purchaseToken)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    BillingResult(BillingClient.store.acknowledge(params.purchaseToken))
