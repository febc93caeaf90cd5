package state

import androidx.annotation.StringRes
import price.ProductPrice
import price.SubsProductPrice

/**
 * What the VIP page offers at a time (KuxunVipApi.getDiscountsChangedFlow).
 */
sealed class PriceState

/** The user owns a lifetime product; subs is the subscription they also hold, if any. */
class VipPriceState(val subs: SubsProductPrice?) : PriceState()

/** Billing answered but has no products. */
object EmptyPriceState : PriceState()

/**
 * The offers to show and all offers found; with a deadline, they hold until then, and titleRes names the
 * discount that runs (null for the normal prices).
 */
class DiscountPriceState(
    val shown: List<ProductPrice>,
    val all: List<ProductPrice>,
    val deadline: Long?,
    @StringRes val titleRes: Int?,
) : PriceState()
