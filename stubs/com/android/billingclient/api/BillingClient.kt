// Stand-in for Google Play Billing (com.android.billingclient:billing and billing-ktx 7.x): the Play Store that
// the real client talks to is not here. It has only what the app calls. It connects at once and answers unpaid:
// no products, no purchases, and a purchase flow ends without a purchase (USER_CANCELED), unless a test's own
// call puts products or purchases into PlayBillingStandIn.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

/** What the stand-in store holds: empty unless a test fills it; launchedFlows records each purchase flow. */
object PlayBillingStandIn {
    @JvmField val products = mutableListOf<ProductDetails>()
    @JvmField val subsPurchases = mutableListOf<Purchase>()
    @JvmField val inAppPurchases = mutableListOf<Purchase>()
    @JvmField val launchedFlows = mutableListOf<BillingFlowParams>()
}

class BillingResult(val responseCode: Int)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface UserChoiceBillingListener {
    fun userSelectedAlternativeBilling(details: UserChoiceDetails)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return result()
        PlayBillingStandIn.launchedFlows.add(params)
        listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        return result()
    }

    internal fun result() = BillingResult(if (isReady) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED)

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        // Both options ignore their arguments, so no user-choice callback ever arrives; the
        // library's builder records them and turns those features on.
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun enableUserChoiceBilling(listener: UserChoiceBillingListener) = this
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder()
    }
}

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) = ProductDetailsResult(
    result(),
    if (!isReady) emptyList()
    else PlayBillingStandIn.products.filter { p ->
        params.productList.any { it.productId == p.productId && it.productType == p.productType }
    },
)

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) = PurchasesResult(
    result(),
    if (!isReady) emptyList()
    else if (params.productType == BillingClient.ProductType.SUBS) PlayBillingStandIn.subsPurchases.toList()
    else PlayBillingStandIn.inAppPurchases.toList(),
)

/**
 * Here the Purchase objects a test stored become acknowledged in place; a library Purchase is a
 * fixed snapshot and shows the change only when it is queried again.
 */
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    if (isReady) {
        (PlayBillingStandIn.subsPurchases + PlayBillingStandIn.inAppPurchases)
            .filter { it.purchaseToken == params.purchaseToken }
            .forEach { it.isAcknowledged = true }
    }
    return result()
}
