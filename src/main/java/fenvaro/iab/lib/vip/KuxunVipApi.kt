/*
 * Loads VIP product prices through a billing manager, turns them into a timed stream of price
 * states for the sale UI, and logs completed purchases to analytics. One instance, created by
 * initialize, owns the billing connection. Each received purchase that grants VIP bumps a counter,
 * and through flatMapLatest every bump restarts the price-state schedule. The schedule shows a
 * new-user discount for a day after install, then either plain prices for VIPs or holiday sales
 * plus a recurring old-user discount. Restored purchases set the VIP flag in VipStore, which the
 * schedule reads before picking that branch.
 */
package fenvaro.iab.lib.vip

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import app.billing.BillingManager
import com.google.firebase.analytics.FirebaseAnalytics
import price.InAppProductPrice
import price.ProductPrice
import price.SubsProductPrice
import app.iab.OnetimeOffer
import purchase.PurchaseItem
import state.DiscountPriceState
import state.EmptyPriceState
import state.BannerState
import state.PriceState
import state.ViewState
import state.VipPriceState
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * instance is static and holds mContext, so the lint warning about a static Context is suppressed.
 */
@SuppressLint("StaticFieldLeak")
class KuxunVipApi private constructor(private val mContext: Context) {
    /**
     * The billing manager is the inner PurchaseListener, so its purchase callbacks reach this
     * instance's counter and VipStore.
     */
    private val mBilling: BillingManager = PurchaseListener(mContext)
    /**
     * Only changes to this value matter: each increment restarts the price flow, and the initial 0
     * starts it on first collection.
     */
    private val mPurchaseCount = MutableStateFlow(0)

    companion object {
        // initialize must run before any access, or the lateinit property throws
        // UninitializedPropertyAccessException.
        lateinit var instance: KuxunVipApi
            private set

        fun initialize(context: Context) {
            instance = KuxunVipApi(context)
        }
    }

    /**
     * These IDs are read from resources again on every access rather than cached.
     */
    private val mProductIdsLifetime: Array<String>
        get() = mContext.resources.getStringArray(R.array.kuxun_iab_vip_compat_lifetime_product_ids)
    private val mProductIdsSubs: Array<String>
        get() = mContext.resources.getStringArray(R.array.kuxun_iab_vip_compat_subs_product_ids)
    private val mProductIdLifetimeBase: String
        get() = getStringResource(R.string.kuxun_iab_vip_product_id_lifetime_base)
    private val mProductIdLifetimeNewUser: String
        get() = getStringResource(R.string.kuxun_iab_vip_product_id_lifetime_new_user)
    private val mProductIdLifetimeNormal: String
        get() = getStringResource(R.string.kuxun_iab_vip_product_id_lifetime_normal)
    private val mProductIdLifetimeOldUser: String
        get() = getStringResource(R.string.kuxun_iab_vip_product_id_lifetime_old_user)
    private val mProductIdSubs: String get() = getStringResource(R.string.kuxun_iab_vip_product_id_subs)

    private fun getStringResource(@StringRes id: Int): String {
        return mContext.getString(id)
    }

    private val mVipStore: VipStore
        get() = VipStore.instance

    @OptIn(ExperimentalCoroutinesApi::class)
    fun getDiscountsChangedFlow(): Flow<PriceState> {
        // flatMapLatest cancels the running schedule whenever mPurchaseCount changes and starts a
        // fresh one, so a purchase re-queries prices at once instead of waiting for the next
        // deadline.
        return mPurchaseCount.flatMapLatest {
            createPriceStateFlow()
        }
    }

    /**
     * The sale views' state: a banner with the discount's title and countdown while a discount runs, else
     * the plain VIP icon.
     */
    val discountOffers: Flow<ViewState>
        get() = getDiscountsChangedFlow().map {
            // Normal-price states are DiscountPriceState with a null titleRes, so they fall back
            // to ViewState() just like VipPriceState and EmptyPriceState; the third argument is
            // whether a deadline exists.
            if (it is DiscountPriceState && it.titleRes != null) {
                BannerState(mContext.getString(it.titleRes), it.deadline, it.deadline != null)
            } else {
                ViewState()
            }
        }

    private suspend fun queryLifetimePrice(): MutableList<InAppProductPrice>? {
        val details =
            mBilling.queryInAppProductDetails(
                mProductIdLifetimeBase,
                mProductIdLifetimeNormal,
                mProductIdLifetimeNewUser,
                mProductIdLifetimeOldUser
            )
                ?: return null
        // The base product is the reference price for every lifetime offer; if the query returns
        // no base product, each offer is its own reference.
        val baseDetail: OnetimeOffer? = details.firstOrNull { it.productId == mProductIdLifetimeBase }
        val result: MutableList<InAppProductPrice> = mutableListOf()
        for (detail in details) {
            result.add(InAppProductPrice(detail, baseDetail ?: detail))
        }
        return result
    }

    private suspend fun querySubsPrice(): MutableList<SubsProductPrice>? {
        val details = mBilling.queryProductDetails(mProductIdSubs) ?: return null
        // Each subscription offer is compared against the base-tagged offer with the same
        // basePlanId, or against itself when there is none.
        val baseDetails = details.filter { it.hasTag("base") }
        val result: MutableList<SubsProductPrice> = mutableListOf()
        for (detail in details) {
            result.add(
                SubsProductPrice(
                    detail,
                    baseDetails.firstOrNull { it.basePlanId == detail.basePlanId }
                        ?: detail
                )
            )
        }
        return result
    }

    // userType: 0 = normal, 1 = new user, 2 = old user
    private suspend fun queryPriceState(userType: Int, deadline: Long?, titleRes: Int?): PriceState? {
        // A failed query of either current list returns null, which emitPriceState treats as a
        // reason to retry. A failed compatibility query below only means no override.
        val subsPrices = querySubsPrice() ?: return null
        val lifetimePrices = queryLifetimePrice() ?: return null
        // Purchased products from the compatibility lists take precedence.
        val compatSubsPrice = mBilling.queryProductDetails(*mProductIdsSubs)
            ?.firstOrNull { it.isCurrentPlan }
            ?.let { SubsProductPrice(it, it) }
        val compatLifetimePrice = mBilling.queryInAppProductDetails(*mProductIdsLifetime)
            ?.firstOrNull { it.isBought() }
            ?.let { InAppProductPrice(it, it) }
        // Example: userType 1 with no new-user product in the results falls through to the normal
        // product in the chain below.
        val lifetimeProductId = when (userType) {
            1 -> mProductIdLifetimeNewUser
            2 -> mProductIdLifetimeOldUser
            else -> mProductIdLifetimeNormal
        }
        // Fallback order: owned compatibility product, any purchased current product, the product
        // for this user type, the normal product, then the most expensive one.
        val lifetimePrice = compatLifetimePrice
            ?: lifetimePrices.firstOrNull { it.isPurchased }
            ?: lifetimePrices.firstOrNull { it.productId == lifetimeProductId }
            ?: lifetimePrices.firstOrNull { it.productId == mProductIdLifetimeNormal }
            ?: lifetimePrices.maxByOrNull { it.priceAmountMicros }
        // An owned lifetime product means VIP; the state then carries only the owned subscription,
        // which may be null.
        if (lifetimePrice != null && lifetimePrice.isPurchased) {
            return VipPriceState(compatSubsPrice ?: subsPrices.firstOrNull { it.isPurchased })
        }
        val allPrices = lifetimePrices + subsPrices
        // Reached only when both lists are empty, in which case lifetimePrice is null too.
        if (allPrices.isEmpty()) {
            return EmptyPriceState
        }
        // Per period, the tag picks a purchased offer first, then one with this tag, then one
        // tagged normal, then the most expensive. maxBy cannot throw because groupBy never makes
        // an empty group.
        val tag = when (userType) {
            1 -> "newuser"
            2 -> "olduser"
            else -> "normal"
        }
        // One subscription offer per period.
        val subsPricesToShow = subsPrices.groupBy { it.period }
            .map { (_, prices) ->
                prices.firstOrNull { it.isPurchased }
                    ?: prices.firstOrNull { it.hasTag(tag) }
                    ?: prices.firstOrNull { it.hasTag("normal") }
                    ?: prices.maxBy { it.priceAmountMicros }
            }
            .sortedWith(ProductPriceComparator())
        // Display order: the owned compatibility subscription, then one offer per period sorted by
        // period, then the lifetime offer last.
        val shownPrices = ArrayList<ProductPrice>()
        if (compatSubsPrice != null) {
            shownPrices.add(compatSubsPrice)
        }
        shownPrices.addAll(subsPricesToShow)
        if (lifetimePrice != null) {
            shownPrices.add(lifetimePrice)
        }
        return DiscountPriceState(shownPrices, allPrices, deadline, titleRes)
    }

    private fun createPriceStateFlow(): Flow<PriceState> = flow {
        // Retries with a growing delay until prices load or the deadline passes, then emits them once.
        suspend fun emitPriceState(userType: Int, deadline: Long? = null, titleRes: Int? = null) {
            // The wait grows by one second after each failure (0, 1000, 2000 ms…). With no
            // deadline, as for userType 0, it retries until a query succeeds.
            var retryDelay = 0L
            while (true) {
                // Checked before every attempt, so a discount is never emitted after it expires.
                if (deadline != null && System.currentTimeMillis() >= deadline) {
                    return
                }
                delay(retryDelay)
                val state = queryPriceState(userType, deadline, titleRes)
                if (state != null) {
                    emit(state)
                    return
                }
                retryDelay += 1000
            }
        }

        // A sale covers the two days ending with the given date (MMdd).
        suspend fun emitSalesPriceState(monthDay: String, titleRes: Int?) {
            // Example: for "1225", the parse gives local midnight of Dec 25, and the end is Dec 26
            // 00:00. The window below is the 172800000 ms (two days) before that: Dec 24 00:00 to
            // Dec 26 00:00.
            val now = System.currentTimeMillis()
            val format: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val thisYearEnd = format.parse("$year$monthDay")!!.time + 86400000L
            val nextYearEnd = format.parse("${year + 1}$monthDay")!!.time + 86400000L
            // If this year's end has passed, next year's is used. For "0101" on Dec 31, that is
            // Jan 2 00:00, so the window spans the year change.
            val salesEnd = if (thisYearEnd > now) thisYearEnd else nextYearEnd
            if (salesEnd - 172800000L > now || now > salesEnd) {
                return
            }
            // Sales reuse the old-user prices with the sale's title.
            emitPriceState(2, salesEnd, titleRes)
            // Blocks until the sale ends so the next stage does not replace the sale state early;
            // a negative delay returns at once.
            delay(salesEnd - System.currentTimeMillis())
        }

        // The package lookup runs on the IO dispatcher; the next line stops here if collection was
        // cancelled during it.
        val firstInstallTime = withContext(Dispatchers.IO) {
            mContext.packageManager.getPackageInfo(mContext.packageName, 0).firstInstallTime
        }
        currentCoroutineContext().ensureActive()
        // The new-user discount lasts one day from first install. Once that day has passed,
        // emitPriceState returns at once and the negative delay does not wait.
        val newUserDeadline = firstInstallTime + 86400000L
        emitPriceState(1, newUserDeadline, R.string.kuxun_iab_DiscountForNewUser)
        delay(newUserDeadline - System.currentTimeMillis())
        // VIPs get one normal-price state and the flow ends; isVip is written by
        // onPurchasesRestored.
        if (mVipStore.isVip) {
            emitPriceState(0)
            return@flow
        }
        // Each sale emits only inside its window and blocks until it ends, New Year first.
        emitSalesPriceState("0101", R.string.kuxun_iab_DiscountInNewYearSales)
        emitSalesPriceState("1225", R.string.kuxun_iab_DiscountInChristmasSales)
        while (currentCoroutineContext().isActive) {
            val now = System.currentTimeMillis()
            // The old user discount recurs every nine days; a missed one moves to the end of today.
            val oldUserDeadline = synchronized(VipLock) {
                var deadline = mVipStore.getOldUserDiscountEnd(newUserDeadline)
                if (deadline < now) {
                    deadline += 777600000L
                    if (deadline < now) {
                        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        deadline = format.parse(format.format(Date(now)))!!.time + 86400000L
                    }
                    mVipStore.setOldUserDiscountEnd(deadline)
                }
                deadline
            }
            // Each cycle shows normal prices until a day before the end, then the old-user
            // discount for the last 24 hours. Afterwards the stored end is past, so the next loop
            // adds nine days: eight days normal, one day discounted.
            val normalDeadline = oldUserDeadline - 86400000L
            emitPriceState(0, normalDeadline)
            delay(normalDeadline - System.currentTimeMillis())
            emitPriceState(2, oldUserDeadline, R.string.kuxun_iab_DiscountForOldUser)
            delay(oldUserDeadline - System.currentTimeMillis())
        }
    }

    /**
     * True if any purchase holds any current or compatibility VIP product ID.
     */
    private fun verifyVip(purchases: List<PurchaseItem>): Boolean {
        return purchases.any {
            it.hasAnyProduct(
                mProductIdSubs,
                mProductIdLifetimeBase,
                mProductIdLifetimeNormal,
                mProductIdLifetimeNewUser,
                mProductIdLifetimeOldUser,
                *mProductIdsSubs,
                *mProductIdsLifetime
            )
        }
    }

    /**
     * Dispatches on the price type; other ProductPrice subtypes launch nothing.
     */
    suspend fun launchBillingFlow(activity: Activity, productDetail: ProductPrice) {
        when (productDetail) {
            is SubsProductPrice -> {
                mBilling.launchSubscriptionFlow(activity, productDetail.product, *mProductIdsSubs)
            }

            is InAppProductPrice -> {
                mBilling.launchBillingFlow(
                    activity,
                    productDetail.product
                )
            }
        }
    }

    suspend fun refreshPurchases() {
        mBilling.restorePurchases()
    }

    /**
     * Ends the billing connection; instance still refers to this object afterwards.
     */
    fun release() {
        mBilling.endConnection()
    }

    /**
     * Opens the Play subscriptions page for this app; with a product, the sku parameter names its
     * product ID.
     */
    fun jumpPlayStoreSubsAct(activity: Activity, productDetail: SubsProductPrice?) {
        activity.startActivity(
            Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(
                    if (productDetail == null) "http://play.google.com/store/account/subscriptions?package=" +
                            activity.packageName
                    else "http://play.google.com/store/account/subscriptions?package=" + activity.packageName +
                            "&sku=" + productDetail.product.productId
                )
            }
        )
    }

    /**
     * Inner so it can use the outer ID getters, price queries and counter.
     */
    private inner class PurchaseListener(context: Context) : BillingManager(context) {
        override suspend fun onPurchaseAcknowledged(purchase: PurchaseItem) {
            // Only the first product of a purchase is used for logging.
            val product = purchase.purchase.products.firstOrNull() ?: return
            val orderId = purchase.purchase.orderId
            val parameters = Bundle().apply { putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId) }
            // A subscription is matched by comparing entitledTag with each offer's base-plan key;
            // with no match, nothing is logged. Price micros 4990000 log as 4.99.
            if (product == mProductIdSubs) {
                val details = querySubsPrice() ?: return
                val match =
                    details.firstOrNull { purchase.entitledTag == it.product.productBasePlanKey } ?: return
                val target = match
                    .product
                // A non-null entitledTag is assumed, since the match above already compared it
                // against the details.
                parameters.putString(FirebaseAnalytics.Param.ITEM_ID, purchase.entitledTag!!)
                parameters.putDouble(
                    FirebaseAnalytics.Param.VALUE,
                    target.priceAmountMicros / 1000000.0
                )
                parameters.putString(FirebaseAnalytics.Param.CURRENCY, target.currencyCode)
                FirebaseAnalytics.getInstance(mContext)
                    .logEvent(FirebaseAnalytics.Event.PURCHASE, parameters)
            } else {
                // Lifetime purchases match by product ID; a failed query or no match logs nothing.
                val details = queryLifetimePrice()
                val match = details
                    ?.firstOrNull { product == it.productId } ?: return
                val target = match
                    .product
                parameters.putString(FirebaseAnalytics.Param.ITEM_ID, product)
                parameters.putDouble(FirebaseAnalytics.Param.VALUE, target.getPriceAmountMicros() / 1000000.0)
                parameters.putString(FirebaseAnalytics.Param.CURRENCY, target.getCurrencyCode())
                FirebaseAnalytics.getInstance(mContext)
                    .logEvent(FirebaseAnalytics.Event.PURCHASE, parameters)
            }
        }

        override suspend fun onPurchasesReceived(result: List<PurchaseItem>) {
            // Only VIP purchases bump the counter, and each bump restarts the price flow.
            if (verifyVip(result))
                mPurchaseCount.value++
        }

        override suspend fun onPurchasesRestored(result: List<PurchaseItem>) {
            // Overwrites the flag either way, so a restore without VIP products clears it.
            val isVip = verifyVip(result)
            mVipStore.isVip = isVip
        }
    }

    /**
     * Orders offers by period through compareValues; sortedWith is stable, so equal periods keep
     * their order.
     */
    class ProductPriceComparator : Comparator<SubsProductPrice> {
        override fun compare(o1: SubsProductPrice, o2: SubsProductPrice): Int {
            return compareValues(o1.period, o2.period)
        }
    }

}
