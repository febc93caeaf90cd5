// Stand-in for the products and purchases of Google Play Billing 7.x (see BillingClient.kt): plain holders of
// the values the app reads; a test builds them to fill PlayBillingStandIn.
package com.android.billingclient.api

/**
 * Public constructors here; the real classes are built only by the library from Play's answers.
 */
class ProductDetails(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

    class SubscriptionOfferDetails(
        val basePlanId: String,
        val offerId: String?,
        val offerToken: String,
        val offerTags: List<String>,
        val pricingPhases: PricingPhases,
    )

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val billingPeriod: String,
        val billingCycleCount: Int,
    )
}

class Purchase(
    val products: List<String>,
    val purchaseToken: String,
    val orderId: String?,
    val purchaseState: Int,
    isAcknowledged: Boolean,
    val accountIdentifiers: AccountIdentifiers?,
) {
    /**
     * Settable within the module, unlike the real Purchase, where acknowledgement is read-only.
     */
    var isAcknowledged = isAcknowledged
        internal set

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

class UserChoiceDetails(val products: List<Product>) {
    class Product(val id: String)
}
