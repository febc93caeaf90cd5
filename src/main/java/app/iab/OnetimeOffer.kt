/*
 * Wraps a Play Billing ProductDetails for a one-time product along with its optional existing
 * purchase. It exposes id, price and currency for display and the params for launching a purchase
 * flow. isBought is true whenever a PurchaseItem was supplied.
 */
package app.iab

import purchase.PurchaseItem
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails

class OnetimeOffer(
    private val productDetails: ProductDetails,
    private val purchase: PurchaseItem?,
) {
    init {
        toString()
    }
    fun buildProductDetailsParams(): BillingFlowParams.ProductDetailsParams {
        return BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()
    }
    fun getDisplayProductId(): String {
        return productId
    }
    /**
     * When oneTimePurchaseOfferDetails is null, these getters fall back to "USD", 0 micros and an
     * empty formatted price.
     */
    fun getCurrencyCode(): String {
        return productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "USD"
    }
    fun getPriceAmountMicros(): Long {
        return productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
    }

    fun getFormattedPrice(): String {
        return productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
    }

    val productId: String
        get() = productDetails.productId

    fun isBought(): Boolean {
        return purchase != null
    }


    override fun toString(): String {
        return "KuxunIabOfferOnetime:${getDisplayProductId()}:-${getFormattedPrice()}-isBought=${isBought()}"
    }
}
