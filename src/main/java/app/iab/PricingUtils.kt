/*
 * Maps a subscription pricing phase to a BillingPeriod and builds two display strings: its price
 * per period and its price per month. The monthly figure scales micros by the period's day count
 * and formats them through PriceFormatter. Phases that map to UnknownPeriod keep the store's
 * formattedPrice unchanged.
 */
package app.iab

import android.content.Context
import app.iab.SubscriptionOffer.BillingPeriod
import app.price.PriceFormatter
import com.android.billingclient.api.ProductDetails
import fenvaro.iab.lib.core.R

fun ProductDetails.PricingPhase.toBillingPeriod(): BillingPeriod {
    return parsePeriod()
}

fun ProductDetails.PricingPhase.getPeriodPriceText(context: Context): String {
    return formatPeriodPrice(context)
}

fun ProductDetails.PricingPhase.getMonthlyPriceText(context: Context): String {
    return formatMonthlyPrice(context)
}

/**
 * Only phases with billingCycleCount 0 are mapped from their ISO 8601 period string. A phase with
 * a fixed cycle count, or any other period string, becomes UnknownPeriod.
 */
private fun ProductDetails.PricingPhase.parsePeriod(): BillingPeriod = if (billingCycleCount != 0) {
    SubscriptionOffer.UnknownPeriod
} else {
    when (billingPeriod) {
        "P1W" -> SubscriptionOffer.Weekly
        "P1M" -> SubscriptionOffer.Monthly
        "P3M" -> SubscriptionOffer.Quarterly
        "P1Y" -> SubscriptionOffer.Yearly
        else -> SubscriptionOffer.UnknownPeriod
    }
}

/**
 * Multiplies before dividing so Long integer division loses less. For example, yearly 36,000,000 ×
 * 30 / 360 = 3,000,000, and weekly 1,000,000 × 30 / 7 = 4,285,714.
 */
private fun ProductDetails.PricingPhase.getMonthlyPriceMicros(): Long {
    return if (parsePeriod() == SubscriptionOffer.UnknownPeriod) {
        priceAmountMicros
    } else {
        // Scale by days, which also works for periods shorter than a month.
        priceAmountMicros * SubscriptionOffer.Monthly.days / parsePeriod().days
    }
}

private fun ProductDetails.PricingPhase.formatPeriodPrice(context: Context): String {
    return when (parsePeriod()) {
        SubscriptionOffer.Weekly -> context.getString(R.string.kuxun_iab_PricePerWeek, formattedPrice)
        SubscriptionOffer.Monthly -> context.getString(R.string.kuxun_iab_PricePerMonth, formattedPrice)
        SubscriptionOffer.Quarterly -> context.getString(R.string.kuxun_iab_PricePerQuarter, formattedPrice)
        SubscriptionOffer.Yearly -> context.getString(R.string.kuxun_iab_PricePerYear, formattedPrice)
        SubscriptionOffer.UnknownPeriod -> formattedPrice
    }
}

private fun ProductDetails.PricingPhase.formatMonthlyPrice(context: Context): String {
    return if (parsePeriod() == SubscriptionOffer.UnknownPeriod) {
        formattedPrice
    } else {
        val monthlyPrice = PriceFormatter.formatMicros(getMonthlyPriceMicros())
        context.getString(R.string.kuxun_iab_PricePerMonth, monthlyPrice)
    }
}
