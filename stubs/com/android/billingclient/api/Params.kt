// Stand-in for Google Play Billing's parameter builders (see BillingClient.kt).
package com.android.billingclient.api

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""

            fun setProductId(id: String) = apply { productId = id }

            fun setProductType(type: String) = apply { productType = type }

            /**
             * An unset id or type builds as an empty string here; Play Billing's builder throws
             * instead.
             */
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productList = emptyList<Product>()

        fun setProductList(list: List<Product>) = apply { productList = list }

        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType = ""

        fun setProductType(type: String) = apply { productType = type }

        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    val productDetailsParamsList: List<ProductDetailsParams>,
    val subscriptionUpdateParams: SubscriptionUpdateParams?
) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?, val offerToken: String?) {
        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null
            private var offerToken: String? = null

            fun setProductDetails(details: ProductDetails) = apply { productDetails = details }

            fun setOfferToken(token: String) = apply { offerToken = token }

            /**
             * Builds with null product details here; Play Billing's builder requires them and
             * throws.
             */
            fun build() = ProductDetailsParams(productDetails, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class SubscriptionUpdateParams private constructor(val oldPurchaseToken: String, val replaceProrationMode: Int) {
        class Builder internal constructor() {
            private var oldPurchaseToken = ""
            private var replaceProrationMode = 0

            fun setOldPurchaseToken(token: String) = apply { oldPurchaseToken = token }

            fun setReplaceProrationMode(mode: Int) = apply { replaceProrationMode = mode }

            fun build() = SubscriptionUpdateParams(oldPurchaseToken, replaceProrationMode)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    object ProrationMode {
        const val IMMEDIATE_AND_CHARGE_FULL_PRICE = 5
    }

    class Builder internal constructor() {
        private var productDetailsParamsList = emptyList<ProductDetailsParams>()
        private var subscriptionUpdateParams: SubscriptionUpdateParams? = null

        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }

        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = apply { subscriptionUpdateParams = params }

        fun build() = BillingFlowParams(productDetailsParamsList, subscriptionUpdateParams)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** Builds the params that carry only a purchase token. */
class PurchaseTokenBuilder<P> internal constructor(private val make: (String) -> P) {
    private var purchaseToken = ""

    fun setPurchaseToken(token: String) = apply { purchaseToken = token }

    /**
     * An unset token builds as an empty string here; Play Billing's consume and acknowledge
     * builders throw instead.
     */
    fun build() = make(purchaseToken)
}

class ConsumeParams private constructor(val purchaseToken: String) {
    companion object {
        @JvmStatic
        fun newBuilder() = PurchaseTokenBuilder(::ConsumeParams)
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    companion object {
        @JvmStatic
        fun newBuilder() = PurchaseTokenBuilder(::AcknowledgePurchaseParams)
    }
}
