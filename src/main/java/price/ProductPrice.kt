/*
 * Sealed pair of offer wrappers that share two answers, bought or not and price in micros, both
 * read from the wrapped product on every access. The subscription kind adds its period and tags;
 * the one-time kind adds its product id.
 */
package price

import app.iab.OnetimeOffer
import app.iab.SubscriptionOffer

/**
 * An offer on the VIP page: the product to buy and its reference price (base), which is the product itself
 * when there is none.
 */
sealed class ProductPrice {
    abstract val isPurchased: Boolean
    abstract val priceAmountMicros: Long
}

/**
 * Nothing in these classes reads base; it is only held for callers.
 */
class SubsProductPrice(val product: SubscriptionOffer, val base: SubscriptionOffer) : ProductPrice() {
    override val isPurchased: Boolean
        get() = product.isCurrentPlan

    override val priceAmountMicros: Long
        get() = product.priceAmountMicros

    val period: SubscriptionOffer.BillingPeriod
        get() = product.period

    fun hasTag(tag: String): Boolean = product.hasTag(tag)
}

class InAppProductPrice(val product: OnetimeOffer, val base: OnetimeOffer) : ProductPrice() {
    override val isPurchased: Boolean
        get() = product.isBought()

    override val priceAmountMicros: Long
        get() = product.getPriceAmountMicros()

    val productId: String
        get() = product.productId
}
