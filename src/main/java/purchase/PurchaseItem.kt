/*
 * Wraps one billing Purchase and answers from it on every call: whether its state is PURCHASED,
 * whether it is acknowledged, the two ids stored with it, and whether it covers given products.
 */
package purchase

import com.android.billingclient.api.Purchase

/**
 * A purchase from billing, with the checks the app makes on it.
 */
class PurchaseItem(val purchase: Purchase) {
    val isPurchased: Boolean
        get() = purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    val isAcknowledged: Boolean
        get() = purchase.isAcknowledged

    /**
     * The "productId-basePlanId" of the bought plan, which the subscription flow sends as the obfuscated
     * profile id; null or empty for a purchase made without one.
     */
    val entitledTag: String?
        get() = purchase.accountIdentifiers?.obfuscatedProfileId

    val obfuscatedAccountId: String?
        get() = purchase.accountIdentifiers?.obfuscatedAccountId

    fun hasProduct(productId: String): Boolean = productId in purchase.products

    /**
     * True when any listed id is among the purchase's products; with no ids given, it is false.
     */
    fun hasAnyProduct(vararg productIds: String): Boolean = productIds.any { hasProduct(it) }
}
