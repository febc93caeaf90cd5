// Stand-in for the request parameters of Google Play Billing 7.x (see BillingClient.kt): the builders the app
// calls, keeping what the stand-in client reads.
package com.android.billingclient.api

class PendingPurchasesParams private constructor() {
    class Builder internal constructor() {
        /**
         * Ignored here, as is enablePrepaidPlans: both return the builder unchanged, while the
         * real builder records which pending purchases are enabled.
         */
        fun enableOneTimeProducts() = this
        fun enablePrepaidPlans() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productList = listOf<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        class Builder internal constructor() {
            private lateinit var productDetails: ProductDetails
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            /**
             * The offer token is dropped here, whereas the real params keep it to pick which
             * subscription offer is bought.
             */
            fun setOfferToken(offerToken: String) = this
            fun build() = ProductDetailsParams(productDetails)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class SubscriptionUpdateParams private constructor() {
        class Builder internal constructor() {
            fun setOldPurchaseToken(purchaseToken: String) = this
            fun build() = SubscriptionUpdateParams()
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productDetailsParamsList = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }
        /**
         * The account and profile ids and the update params below are dropped here; the real flow
         * passes them on with the purchase.
         */
        fun setObfuscatedAccountId(accountId: String) = this
        fun setObfuscatedProfileId(profileId: String) = this
        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = this
        fun build() = BillingFlowParams(productDetailsParamsList)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}
