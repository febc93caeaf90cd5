/*
 * Wraps one subscription offer of a base plan together with its product, so the billing flow can
 * be launched with that offer's token. Price, currency, period and price texts all come from the
 * last pricing phase, so an empty phase list makes those getters throw. offerKey and
 * productBasePlanKey are dash-joined ids that tell offers and base plans apart.
 */
package app.iab

import android.content.Context
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails

class SubscriptionOffer(
    private val productDetails: ProductDetails,
    private val offerDetails: ProductDetails.SubscriptionOfferDetails,
    val isCurrentPlan: Boolean
) {
    init {
        toString()
    }

    val basePlanId: String
        get() = offerDetails.basePlanId

    fun buildBillingParams(): BillingFlowParams.ProductDetailsParams {
        return BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerDetails.offerToken)
            .build()
    }

    /**
     * The offerToken property returns offerId, so an offer without an offer id yields a key ending
     * in "-null". buildBillingParams uses offerDetails.offerToken instead.
     */
    val offerKey: String
        get() = "$productId-$basePlanId-$offerToken"

    val offerToken: String?
        get() = offerDetails.offerId

    val currencyCode: String
        get() = pricingPhases.last().priceCurrencyCode

    val priceAmountMicros: Long
        get() = pricingPhases.last().priceAmountMicros

    val formattedPrice: String
        get() = pricingPhases.last().formattedPrice

    val pricingPhases: List<ProductDetails.PricingPhase>
        get() = offerDetails.pricingPhases.pricingPhaseList

    val productId: String
        get() = productDetails.productId

    val productBasePlanKey: String
        get() = "$productId-$basePlanId"

    /**
     * Computed once at construction, unlike the other getters.
     */
    val period: BillingPeriod = pricingPhases.last().toBillingPeriod()

    fun hasTag(tag: String): Boolean {
        return offerDetails.offerTags.contains(tag)
    }

    fun getMonthlyPriceText(context: Context): String = pricingPhases.last().getMonthlyPriceText(context)

    fun getPeriodPriceText(context: Context): String = pricingPhases.last().getPeriodPriceText(context)

    override fun toString(): String {

        return "KuxunIabOfferSubs:$offerKey:${pricingPhases.last().billingPeriod}x${pricingPhases.last().billingCycleCount}-$formattedPrice-tags${offerDetails.offerTags}-currPlan=$isCurrentPlan"
    }

    /**
     * Ordered by day count: UnknownPeriod (1) < Weekly (7) < Monthly (30) < Quarterly (90) <
     * Yearly (360). The same counts drive the monthly price scaling.
     */
    sealed class BillingPeriod(val days: Int) : Comparable<BillingPeriod> {
        fun compareDays(other: BillingPeriod): Int {
            return days.compareTo(other.days)
        }

        override fun compareTo(other: BillingPeriod): Int {
            return compareDays(other)
        }
    }

    data object Weekly : BillingPeriod(7)
    data object Monthly : BillingPeriod(30)
    data object Quarterly : BillingPeriod(90)
    data object Yearly : BillingPeriod(360)
    data object UnknownPeriod : BillingPeriod(1)
}
