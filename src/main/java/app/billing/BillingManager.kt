/*
 * Wraps a Play Billing client behind a mutex-guarded, lazily rebuilt connection and turns product
 * and purchase queries into offer lists for subclasses. Every query, launch and acknowledge call
 * gets its client from getOrConnectClient, which reuses a ready client or releases it and tries
 * fresh connections, storing the result in billingClient under the mutex. Purchase queries keep
 * only purchased items and acknowledge any not yet acknowledged along the way, so a plain query
 * can fire onPurchaseAcknowledged. Purchase updates from the client listener first restore all
 * purchases and then hand the new purchased items to onPurchasesReceived, both on appScope.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import app.iab.OnetimeOffer
import app.iab.SubscriptionOffer
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.UserChoiceDetails
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import concurrent.SuspendLatch
import concurrent.appScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import purchase.PurchaseItem

/**
 * Subclasses supply the three callbacks; the base class owns the only BillingClient reference and
 * decides when it is created and ended.
 */
abstract class BillingManager(context: Context) {

    /**
     * Holding the application context rather than the passed one keeps the long-lived client from
     * referencing an Activity.
     */
    private val context: Context = context.applicationContext
    /**
     * Null until the first connection, and reset to null by endConnection or when a cached client
     * is no longer ready; it is read and written only while mutex is held.
     */
    private var billingClient: BillingClient? = null

    /**
     * Serializes connecting and releasing so concurrent callers do not each build a client; Mutex
     * is not reentrant, so code holding it must not call getOrConnectClient again.
     */
    private val mutex = Mutex()

    /**
     * Counts the latch down on both setup completion and disconnect, so a waiting connection
     * attempt resumes either way and then decides by isReady.
     */
    private class ConnectionListener(
        private val signal: SuspendLatch,
    ) : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            logResult("startConnection", result)
            signal.countDown()
        }

        override fun onBillingServiceDisconnected() {
            signal.countDown()
        }
    }

    /**
     * Expands each subscription product into one SubscriptionOffer per offer detail, flagged as
     * owned when a matching purchase exists; returns null if the details query fails, an empty
     * list for no ids or no details, and treats a failed purchase query as no purchases.
     */
    suspend fun queryProductDetails(vararg productIds: String): List<SubscriptionOffer>? {
        if (productIds.isEmpty()) return emptyList()

        val productList = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType("subs")
                .build()
        }

        val productDetails = queryProductDetailsInternal(productList) ?: return null
        if (productDetails.isEmpty()) return emptyList()

        val purchases = queryPurchasesInternal(BillingClient.ProductType.SUBS) ?: emptyList()

        return productDetails.flatMap {
            it.subscriptionOfferDetails.orEmpty().map { offer ->
                val found = purchases.firstOrNull { purchase ->
                    purchase.hasProduct(it.productId) && offer.basePlanId.let { basePlanId ->
                        val entitledTag = purchase.entitledTag
                        // A purchase with no entitled tag matches every offer of its product;
                        // otherwise the tag must equal productId-basePlanId, so product premium
                        // with base plan monthly needs the tag premium-monthly.
                        entitledTag.isNullOrEmpty() || entitledTag == "${it.productId}-$basePlanId"
                    }
                }
                SubscriptionOffer(it, offer, found != null)
            }
        }
    }

    private suspend fun queryProductDetailsInternal(
        productList: List<QueryProductDetailsParams.Product>,
    ): List<ProductDetails>? {
        // The public callers return early on empty ids, so reaching here with an empty list
        // throws.
        if (productList.isEmpty()) throw IllegalArgumentException("蓝石内购:产品列表为empty")
        val params = QueryProductDetailsParams.newBuilder()
            .let { builder ->
                builder.setProductList(productList)
                builder
            }
            .build()
        // The result is null only when no client could be connected after all retries.
        val result = withContext(Dispatchers.IO) {
            getOrConnectClient()?.queryProductDetails(params)
        }
        logResult("queryProductDetails", result?.let { it.billingResult })
        // Only an OK response yields the list; any other code, or no client, becomes null for the
        // callers.
        if (result != null && result.billingResult.responseCode == BillingResponseCode.OK) {
            return result.productDetailsList
        }
        return null
    }

    /**
     * One-time products map one to one onto OnetimeOffer, each paired with the first purchased
     * item containing that product, or null when none does.
     */
    suspend fun queryInAppProductDetails(vararg productIds: String): List<OnetimeOffer>? {
        if (productIds.isEmpty()) return emptyList()

        val productList = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType("inapp")
                .build()
        }

        val productDetails = queryProductDetailsInternal(productList) ?: return null
        if (productDetails.isEmpty()) return emptyList()

        val purchases = queryPurchasesInternal(BillingClient.ProductType.INAPP) ?: emptyList()

        return productDetails.map { productDetail ->
            val purchase = purchases.firstOrNull { purchase ->
                purchase.hasProduct(productDetail.productId)
            }
            OnetimeOffer(productDetail, purchase)
        }
    }

    /**
     * 重要：未承认的购买在这里承认
     */
    private suspend fun queryPurchasesInternal(productType: String): List<PurchaseItem>? {
        // The query runs on the caller's dispatcher, unlike the details query, which switches to
        // IO.
        val params = QueryPurchasesParams.newBuilder()
            .let { builder ->
                builder.setProductType(productType)
                builder
            }
            .build()
        val result = getOrConnectClient()?.queryPurchasesAsync(params)
        logResult("queryPurchasesAsync", result?.billingResult)
        if (result == null || result.billingResult.responseCode != BillingResponseCode.OK) return null
        // Unacknowledged items are acknowledged one after another before the list returns, so this
        // query can take several round trips and call onPurchaseAcknowledged.
        return result.purchasesList.map { PurchaseItem(it) }.filter { it.isPurchased }.onEach {
            if (!it.isAcknowledged) {
                acknowledgePurchase(it)
            }
        }
    }

    suspend fun restorePurchases() {
        // Both product types must query successfully; if either fails, onPurchasesRestored is not
        // called, and otherwise it receives subscriptions followed by one-time items.
        val subsList = queryPurchasesInternal(BillingClient.ProductType.SUBS) ?: return
        val inappList = queryPurchasesInternal(BillingClient.ProductType.INAPP) ?: return
        (subsList + inappList).let { list ->
            onPurchasesRestored(list)
            "restorePurchase: ${list.flatMap { it.purchase.products }}"
        }
    }

    fun endConnection() {
        // Release runs asynchronously on appScope under the mutex, so it waits for any connection
        // in progress; a later call simply builds a new client.
        appScope.launch(Dispatchers.Default) {
            mutex.lock()
            try {
                billingClient?.let {
                    releaseClient(it)
                }
                billingClient = null
            } finally {
                mutex.unlock()
            }
        }
    }

    suspend fun launchBillingFlow(activity: Activity, productDetail: OnetimeOffer) {
        val productList = listOf(productDetail.buildProductDetailsParams())
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productList)
            .build()
        // The client is obtained and the flow launched on Main, since launchBillingFlow takes the
        // Activity.
        val result = withContext(Dispatchers.Main) {
            val billingClient = getOrConnectClient()
            billingClient?.launchBillingFlow(activity, flowParams)
        }
        logResult("launchBillingFlow", result)
    }

    suspend fun launchSubscriptionFlow(
        activity: Activity,
        productDetails: SubscriptionOffer,
        vararg selectedSkuList: String,
    ) {
        val oldPurchases = queryPurchasesInternal(BillingClient.ProductType.SUBS)
        // The account id of an existing purchase of the same product is reused; without one, the
        // value derived from the install time is used instead.
        val obfuscatedAccountId = oldPurchases?.firstOrNull { it.hasProduct(productDetails.productId) }?.obfuscatedAccountId

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetails.buildBillingParams()))
            .setObfuscatedAccountId(obfuscatedAccountId.orEmpty().ifEmpty { getFirstInstallTime() })
            .setObfuscatedProfileId(productDetails.productBasePlanKey)
            .apply {
                oldPurchases?.firstOrNull {
                    it.hasAnyProduct(*selectedSkuList, productDetails.productId)
                }
                // Only when a selected list is given and the target product is outside it does the
                // flow replace an existing subscription, using the token of the first old purchase
                // holding any selected product; without such a purchase it proceeds as a new
                // purchase.
                if (selectedSkuList.isNotEmpty() && productDetails.productId !in selectedSkuList) {
                    // Replace an existing subscription from the selected list
                    val oldPurchaseToken = oldPurchases?.firstOrNull {
                        it.hasAnyProduct(*selectedSkuList)
                    }?.purchase?.purchaseToken
                    if (oldPurchaseToken != null) {
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldPurchaseToken)
                            .build()
                            .let { updateParams ->
                                setSubscriptionUpdateParams(updateParams)
                            }
                    }
                }
            }

        val result = withContext(Dispatchers.Main) {
            val billingClient = getOrConnectClient()
            billingClient?.launchBillingFlow(activity, flowParams.build())
        }
        logResult("launchBillingFlow", result)
    }

    /**
     * Returns the cached client while it is ready; otherwise it releases it and makes up to five
     * connection attempts, one plus four retries. The early return inside try still runs finally,
     * so the mutex is unlocked on every path.
     */
    private suspend fun getOrConnectClient(): BillingClient? {
        mutex.lock()
        return try {
            // 1. 如果已经存在且未死连接，直接返回
            if (billingClient?.isReady == true) {
                return billingClient
            }

            // 2. 先断掉旧连接（如果有）
            billingClient?.let {
                releaseClient(it)
            }
            billingClient = null

            // 3. 执行重试连接
            retryConnectionWithDelay(4)?.also { billingClient = it }
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun retryConnectionWithDelay(
        maxRetries: Int
    ): BillingClient? {
        var client = startBillingConnection()
        if (client != null) {
            // 首次建立连接成功
            return client
        }

        for (i in 0 until maxRetries) {
            // Delays grow linearly: for maxRetries 4 they are 100, 200, 300 and 400 ms, about one
            // second before giving up with null.
            delay((i + 1) * 100L)
            client = startBillingConnection()
            if (client != null) {
                break
            }
        }
        return client
    }

    private suspend fun startBillingConnection(): BillingClient? {
            // Each attempt builds a new client that routes purchase updates to onPurchasesUpdated,
            // allows pending one-time and prepaid purchases, and reports user choice billing to
            // logUserChoice.
            val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .enablePrepaidPlans()
                .build()

            val newBillingClient = BillingClient.newBuilder(context)
                .setListener { result, purchases ->
                    onPurchasesUpdated(result, purchases)
                }
                .enablePendingPurchases(pendingPurchasesParams)
                .enableUserChoiceBilling(this::logUserChoice)
                .build()

            val countDownLatch = SuspendLatch()
        newBillingClient.startConnection(
            ConnectionListener(countDownLatch)
        )
        // Counts started clients; connectionEndCount rises in releaseClient, so the two can be
        // compared.
        connectionStartCount++
            "startConnection:start=${connectionStartCount},end=${connectionEndCount}"

            countDownLatch.await()
            // A client that did not become ready is ended at once, so failed attempts do not keep
            // connections open.
            return if (newBillingClient.isReady) {
                newBillingClient
            } else {
                releaseClient(newBillingClient)
                null
            }
        }

    /**
     * onPurchasesUpdated：支付结果回调
     */
    private fun onPurchasesUpdated(
        result: BillingResult,
        purchaseList: MutableList<Purchase>?,
    ) {
        logResult("onPurchasesUpdated", result)
        "onPurchasesUpdated: purchaseList=${purchaseList?.size ?: "null"}"
        // Only OK starts any work; other response codes are logged above and otherwise ignored.
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                appScope.launch(Dispatchers.Default) {
                    // Restoring runs before onPurchasesReceived, and its purchase query may
                    // already acknowledge the items received here.
                    restorePurchases()
                    purchaseList?.let { list ->
                        onPurchasesReceived(list.map { PurchaseItem(it) }.filter { it.isPurchased })
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Called on appScope with Default after restorePurchases, with only the purchased items from
     * the update.
     */
    protected abstract suspend fun onPurchasesReceived(
        purchaseList: List<PurchaseItem>
    )

    /**
     * Receives the combined list only when both subscription and one-time queries succeed.
     */
    protected abstract suspend fun onPurchasesRestored(
        purchaseList: List<PurchaseItem>
    )

    /**
     * logUserChoice:获取选择备选支付
     */
    private fun logUserChoice(event: UserChoiceDetails) {
        event.products.forEach {
            "userSelectedAlternativeBilling:${it.id}"
        }
    }

    /**
     * Called only after an OK acknowledge response, inside the IO context.
     */
    protected abstract suspend fun onPurchaseAcknowledged(
        purchase: PurchaseItem,
    )

    /**
     * 获取应用首次安装时间计算样机hash
     */
    private suspend fun getFirstInstallTime(): String {
        return withContext(Dispatchers.IO) {
            // The install timestamp's Long hashCode is returned as decimal text; for a value below
            // 2^32 such as 1000, the high half is zero and the text is 1000.
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime.let {
                it.hashCode().toString()
            }
        }
    }

    private suspend fun acknowledgePurchase(purchase: PurchaseItem) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchase.purchaseToken)
                .build()
        withContext(Dispatchers.IO) {
            val result = getOrConnectClient()
                ?.let { it.acknowledgePurchase(acknowledgePurchaseParams) }
            logResult("acknowledgePurchase", result)
            // With no client or a non-OK code the purchase stays unacknowledged, and the next
            // purchase query tries again.
            if (result?.responseCode == BillingResponseCode.OK) {
                onPurchaseAcknowledged(purchase)
            }
        }
    }

    private var connectionStartCount = 0
    private var connectionEndCount = 0

    /**
     * Every client shutdown goes through here so connectionEndCount matches the clients that were
     * ended.
     */
    private fun releaseClient(client: BillingClient) {
        client.endConnection()
        connectionEndCount++
    }
}

/**
 * Logs only the response code; a null result, meaning no client was available, prints as null.
 */
private fun logResult(action: String, result: BillingResult?) {
    Log.d("BillingManager", "$action: ${result?.responseCode}")
}
