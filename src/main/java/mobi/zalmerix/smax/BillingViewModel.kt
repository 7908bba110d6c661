/*
 * Wraps the Play Billing client for one app screen: it connects, loads product details for fixed
 * credit-pack and weekly-subscription ids, launches purchase flows and syncs owned purchases with
 * the backend. startBilling builds the client and connects, and onBillingSetupFinished then tells
 * the PurchaseListener. queryAllProducts fills two LiveData maps through onProductDetailsResponse.
 * A finished purchase flow arrives in onPurchasesUpdated, which runs queryPurchasesAsync, then
 * premiumCreatePurchases2, then processPurchase; that step posts to the server and then
 * acknowledges or consumes. Call startBilling first, because most methods dereference
 * billingClient with !!. The methods also share queryInProgress and the global App.profileSelf.
 */
package mobi.zalmerix.smax

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.StoreInfo
import mobi.zalmerix.smax.entity.Transaction
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import profile.api.AppConfig
import app.safety.AppExecutors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow

/**
 * Implements all four billing callbacks itself, so the same instance is handed to the client
 * builder, startConnection and queryProductDetailsAsync, and every response comes back here.
 */
class BillingViewModel : KoinComponent, PurchasesUpdatedListener, BillingClientStateListener,
    ProductDetailsResponseListener {

    /**
     * An object, so its attempt counter is shared by every BillingViewModel instance in the
     * process.
     */
    private object ConnectionRetry {
        private val attemptCounter = AtomicInteger(1)

        /**
         * Returns at once, and the task runs later on the main thread. If the client is not ready,
         * it starts a connection and waits a fixed 2 seconds, then runs the task whether or not
         * the connection has come up.
         */
        fun retryTask(billingClient: BillingClient, listener: BillingViewModel, task: () -> Unit) {
            // Each call creates a fresh scope that nothing keeps or cancels.
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                if (!billingClient.isReady) {
                    App.log("BillingHelper", "taskExecutionRetryPolicy billing not ready")
                    billingClient.startConnection(listener)
                    delay(2000)
                }
                task()
            }
        }

        // Exponential backoff, at most 5 attempts until the counter is reset
        fun retryConnection(block: () -> Unit) {
            App.log("BillingHelper", "connectionRetryPolicy")
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                // The counter starts at 1, so the delays are 500*2^1=1000 ms, then 2000, 4000 and
                // 8000 ms. Once the counter reads 5, block is skipped until resetAttempts runs.
                val attemptsNumber = attemptCounter.getAndIncrement()
                if (attemptsNumber < 5) {
                    delay((500 * 2.0.pow(attemptsNumber).toFloat()).toLong())
                    block()
                }
            }
        }

        /**
         * Called only after a successful setup, so the next disconnect starts again at the 1000 ms
         * delay.
         */
        fun resetAttempts() {
            attemptCounter.set(1)
        }
    }

    /**
     * Reports the outcome of one processPurchase call. premiumCreatePurchases2 forwards it to
     * uiListener on the main thread executor.
     */
    interface PurchaseCallback {
        fun onError(message: String)
        fun onSuccess()
    }

    /**
     * Every call to this from the class is posted through mainThreadExecutor.
     */
    interface BillingListener {
        fun onEmpty()
        fun onPurchaseVerified(purchase: Purchase)
        fun onPurchaseError(message: String)
        fun onWarning(message: String)
    }

    /**
     * Connection lifecycle events. onPurchasesRestored is called from the background executor, not
     * the main thread.
     */
    interface PurchaseListener {
        fun onBillingUnavailable()
        fun onPurchasesRestored()
        fun onBillingReady()
    }

    private val context: Context

    /**
     * Set by startBilling and kept after endConnection, which lets startConnection rebuild the
     * client with the same listener.
     */
    private var listener: PurchaseListener? = null
    var uiListener: BillingListener? = null
    /**
     * Null until startBilling runs and again after endConnection. The !! uses in the query and
     * purchase methods throw while it is null.
     */
    private var billingClient: BillingClient? = null

    /**
     * Stops a second queryPurchasesAsync from starting while one is set up. It is cleared at the
     * end of the retry task and by launchPurchaseFlow.
     */
    private var queryInProgress = false
    /**
     * Used for backend calls in processPurchase and queryPurchasesAsync.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val dispatchers: AppExecutors by inject()
    private val repository: AppConfig by inject()
    private val prefs: SharedPreferences by inject()

    /**
     * Starts true. queryPurchasesAsync overwrites it with isAutoRenewing from the subscription
     * results.
     */
    private val subscriberState = MutableLiveData(true)

    /**
     * Keyed by productId. Each product-details response replaces the whole map for its type.
     */
    private val subsDetails = MutableLiveData<Map<String, ProductDetails>>()
    private val inappDetails = MutableLiveData<Map<String, ProductDetails>>()

    val inappLiveData get() = inappDetails

    val subsLiveData get() = subsDetails

    fun getSubscriberState(): MutableLiveData<Boolean> = subscriberState

    constructor(context: Context) {
        this.context = context
    }

    /**
     * If the client is already ready, only the listener is told. Otherwise a new client is built
     * with this as purchases listener, replacing any existing client that is not ready, and the
     * connection starts.
     */
    fun startBilling(listener: PurchaseListener) {
        this.listener = listener
        if (billingClient != null && billingClient!!.isReady) {
            if (this.listener != null) this.listener!!.onBillingReady()
        } else {
            billingClient =
                BillingClient.newBuilder(context).enablePendingPurchases().setListener(this)
                    .build()
            connectToPlayBilling()
        }
    }

    /** A closed client can't connect again, so startConnection builds a new one. */
    fun endConnection() {
        billingClient?.endConnection()
        // Clearing the field sends the next startBilling into the branch that builds a new client.
        billingClient = null
    }

    fun startConnection() {
        // Does nothing if startBilling has never supplied a listener.
        listener?.let { startBilling(it) }
    }

    fun queryPurchasesAsync() {
        // Returns quietly when there is no ready client. No query is queued for later.
        if (billingClient == null || !billingClient!!.isReady) {
            App.log("BillingHelper", "queryPurchasesAsync : playStoreBillingClient not ready")
            return
        }
        App.log("BillingHelper", "queryPurchasesAsync called")
        if (queryInProgress) {
            return
        }
        queryInProgress = true
        // Both queries are asynchronous. The task issues the INAPP query and the SUBS query one
        // after the other, without waiting for either callback.
        ConnectionRetry.retryTask(billingClient!!, this) {
            // Shared by both callbacks. The SUBS callback processes this set, and by then it may
            // already hold INAPP purchases added by the first callback.
            val purchases = HashSet<Purchase>()
            billingClient!!.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                    .build()
            ) { _: BillingResult, purchasesList: List<Purchase> ->

                App.log("BillingHelper", "queryPurchasesAsync INAPP results: $purchasesList")
                purchases.addAll(purchasesList)
                premiumCreatePurchases2(purchases.toList())
            }
            if (isSubscriptionSupported2()) {
                billingClient!!.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                        .build()
                ) { _: BillingResult, purchasesList: List<Purchase> ->

                    purchases.addAll(purchasesList)
                    App.log("BillingHelper", "queryPurchasesAsync SUBS results: $purchases")
                    var isHasSubscription = false
                    // Checks the combined set, so any purchase already in it counts.
                    // subscriberState ends up with isAutoRenewing of the last SUBS purchase in the
                    // list.
                    if (purchases.size > 0) {
                        for (p in purchasesList.toList()) {
                            subscriberState.postValue(p.isAutoRenewing)
                        }
                        isHasSubscription = true
                    }
                    // The server still sees a paid subscription that the store no longer reports
                    if (App.profileSelf!!.isSubscriber && !isHasSubscription && !App.profileSelf!!.isSubscriberGift) {
                        scope.launch {
                            repository.api.deletePremium(
                                App.profileSelf!!.id, "subscription_weekly"
                            )
                        }
                        App.profileSelf!!.isSubscriber = false
                        return@queryPurchasesAsync
                    }
                    premiumCreatePurchases2(purchases.toList())
                }
            }
            // Runs as soon as both queries are issued, before their callbacks fire.
            queryInProgress = false
        }
    }

    /**
     * Returns true when it started a connection on a client that was not ready. If the client is
     * ready, it queries purchases and returns false; a null client also gives false.
     */
    private fun connectToPlayBilling(): Boolean {
        App.log("BillingHelper", "connectToPlayBillingService")
        if (billingClient != null && !billingClient!!.isReady) {
            if (billingClient != null) billingClient!!.startConnection(this)
            return true
        }
        if (billingClient != null) queryPurchasesAsync()
        return false
    }

    private fun isSubscriptionSupported2(): Boolean {
        // Needs a non-null client. Any response code other than OK is logged and treated as
        // unsupported.
        val billingResult =
            billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val succeeded = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        if (!succeeded) {
            Log.w(
                "BillingHelper",
                "isSubscriptionSupported() got an error response: " + billingResult.responseCode + " " + billingResult.debugMessage
            )
        }
        return succeeded
    }

    fun findProductDetails(productId: String): ProductDetails? {
        // Subscriptions are searched first, so an id found in both maps returns the subscription
        // entry. Returns null when neither map has a value or no key matches.
        if (subsDetails.value != null) {
            for ((key, value) in subsDetails.value!!) {
                if (key == productId) {
                    return value
                }
            }
        }
        if (inappDetails.value != null) {
            for ((key, value) in inappDetails.value!!) {
                if (key == productId) {
                    return value
                }
            }
        }
        return null
    }

    override fun onBillingServiceDisconnected() {
        App.log("BillingHelper", "onBillingServiceDisconnected")
        // Each disconnect schedules one reconnect through the shared backoff. After the counter
        // passes 4, no more reconnects happen until a setup succeeds.
        ConnectionRetry.retryConnection { connectToPlayBilling() }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only OK resets the backoff. BILLING_UNAVAILABLE tells the listener, and any other code
        // is just logged, with no retry.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                App.log("BillingHelper", "onBillingSetupFinished successfully")
                ConnectionRetry.resetAttempts()
                if (listener != null) listener!!.onBillingReady()
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                App.log("BillingHelper", "onBillingSetupFinished but billing is not available on this device")
                if (listener != null) listener!!.onBillingUnavailable()
            }

            else -> App.log(
                "BillingHelper",
                "onBillingSetupFinished with failure response code: " + billingResult.responseCode + " " + billingResult.debugMessage
            )
        }
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        // A failed response is only logged. Whatever list came back is still handled below.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(
                "BillingHelper",
                "ProductDetails query failed with response: " + billingResult.responseCode + " " + billingResult.debugMessage
            )
        } else {
            App.log("BillingHelper", "ProductDetails query responded with success. List: $productDetailsList")
        }
        // queryAllProducts issues two queries, so each response is sorted here separately.
        // Anything not INAPP goes into the subscription map. An empty map is not posted, so a type
        // with no results keeps its previous LiveData value.
        if (productDetailsList.isNotEmpty()) dispatchers.backgroundExecutor().execute {
            val inapps = HashMap<String, ProductDetails>()
            val subs = HashMap<String, ProductDetails>()
            for (skuDetails in productDetailsList) {
                if (skuDetails.productType == BillingClient.ProductType.INAPP) {
                    inapps[skuDetails.productId] = skuDetails
                } else {
                    subs[skuDetails.productId] = skuDetails
                }
            }
            if (inapps.isNotEmpty()) inappDetails.postValue(inapps)
            if (subs.isNotEmpty()) subsDetails.postValue(subs)
        }
        else {if (listener != null) listener!!.onBillingUnavailable()}
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                App.log("BillingHelper", "onPurchasesUpdated() - billing response OK")
                if (purchases != null) {
                    // The purchases in the list are not handled directly. Instead all owned
                    // purchases are queried again, so restored and new purchases go through the
                    // same path.
                    queryPurchasesAsync()
                } else {
                    App.log("BillingHelper", "onPurchasesUpdated() - purchases is null")
                    dispatchers.mainThreadExecutor().execute { uiListener?.onEmpty() }
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                App.log("BillingHelper", "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
                // A cancelled flow is reported as an empty result, not as an error.
                dispatchers.mainThreadExecutor().execute { uiListener?.onEmpty() }
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                dispatchers.mainThreadExecutor().execute {
                    uiListener?.onPurchaseError(context.getString(R.string.billing_service_unavailable))
                }
            }

            BillingClient.BillingResponseCode.ERROR -> {
                dispatchers.mainThreadExecutor().execute {
                    uiListener?.onPurchaseError(context.getString(R.string.payment_failed))
                }
            }

            else -> {
                App.log(
                    "BillingHelper",
                    "onPurchasesUpdated() got unknown resultCode: " + billingResult.responseCode + " " + billingResult.debugMessage
                )
                dispatchers.mainThreadExecutor().execute {
                    uiListener?.onPurchaseError(
                        context.getString(R.string.google_play_billing_error, billingResult.responseCode)
                    )
                }
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        // Clears the guard so the queryPurchasesAsync triggered after this flow is not skipped.
        queryInProgress = false
        val productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams>
        if (productDetails.productType == BillingClient.ProductType.INAPP) {
            productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
        } else {
            // Subscriptions need an offer token. The first offer is always used, so
            // subscriptionOfferDetails must be non-null and non-empty.
            productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
                    .build()
            )
        }
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // The flow opens after retryTask has made sure the client is connected, or after its
        // 2-second wait if it had to reconnect.
        ConnectionRetry.retryTask(billingClient!!, this) {
            billingClient!!.launchBillingFlow(activity, billingFlowParams)
        }
    }

    fun queryAllProducts() {
        // Two independent queries, whose results arrive separately in onProductDetailsResponse.
        queryProductsAsync(BillingClient.ProductType.INAPP, creditPackIds)
        queryProductsAsync(BillingClient.ProductType.SUBS, subscriptionIds)
    }

    private fun queryProductsAsync(productType: String, productIds: List<String>) {
        val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        for (productId in productIds) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )
        }
        // The builder is kept and only built inside the retry task.
        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(productList)

        ConnectionRetry.retryTask(billingClient!!, this) {
            App.log("BillingHelper", "queryProductsDetailsAsync for $productType $productIds")
            billingClient!!.queryProductDetailsAsync(params.build(), this)
        }
    }

    private fun premiumCreatePurchases2(purchases: List<Purchase>) {
        App.log("BillingHelper", "premiumCreatePurchases() $purchases")
        // Runs on the background executor. Each purchase is either only acknowledged or passed to
        // processPurchase.
        dispatchers.backgroundExecutor().execute {
            for (purchase in purchases) {
                // Only the first product id is checked. A subscription purchase for a profile
                // already marked as subscriber is acknowledged if needed and is not sent to the
                // server again.
                if (purchase.products[0].startsWith("subscription") && App.profileSelf != null) {
                    if (App.profileSelf!!.isSubscriber) {
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                            billingClient?.acknowledgePurchase(
                                acknowledgePurchaseParams.build()
                            ) { }
                        }
                        continue
                    }
                }

                processPurchase(purchase, object : PurchaseCallback {
                    override fun onError(message: String) {
                        dispatchers.mainThreadExecutor().execute { uiListener?.onWarning(message) }
                    }

                    override fun onSuccess() {
                        dispatchers.mainThreadExecutor().execute { uiListener?.onPurchaseVerified(purchase) }
                    }
                })
            }
            // Called once the loop ends, but the server calls started by processPurchase are still
            // running at this point.
            listener?.onPurchasesRestored()
        }
    }

    /**
     * Builds a Transaction from the purchase, then on the IO scope either records a pack purchase
     * in prefs or sends the purchase to the server. On a successful server reply it acknowledges
     * or consumes the purchase in the store.
     */
    fun processPurchase(purchase: Purchase, callback: PurchaseCallback) {
        App.log("BillingHelper", "premiumCreatePurchases() $purchase")
        var product = purchase.products[0]
        // Credit-pack ids are shortened for the server, for example "credits_pack_big" becomes
        // "big". Other ids, such as the weekly subscription, are sent unchanged.
        product = when (product) {
            CREDIT_PACK_MINI -> "mini"
            CREDIT_PACK_MEDIUM -> "medium"
            CREDIT_PACK_BIG -> "big"
            CREDIT_PACK_SMALL -> "small"
            else -> purchase.products[0]
        }
        // The transaction keeps the full product id together with the token, the order id, and the
        // original JSON with its signature. It is sent as the body of the purchase request.
        val transaction = Transaction()
        transaction.productId = purchase.products[0]
        transaction.token = purchase.purchaseToken
        transaction.transactionId = purchase.orderId
        val storeInfo = StoreInfo()
        storeInfo.setData(purchase.originalJson)
        storeInfo.setSign(purchase.signature)
        transaction.setStoreInfo(storeInfo)

        scope.launch {
            try {
                // Every id starting with "pack" is stored only as a local boolean pref named after
                // the product, and only when the state is PURCHASED. This branch makes no server
                // call, does not consume and calls no callback.
                if (purchase.products[0] == "packnoads" || purchase.products[0] == "packprivacy" || purchase.products[0].startsWith(
                        "pack"
                    )
                ) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        prefs.edit()
                            .putBoolean(purchase.products[0], true)
                            .apply()
                    }
                } else {
                    val response = repository.api
                        .purchasePremium(App.profileSelf!!.id, product, transaction)
                    if (response.isSuccessful) {
                        // The profile's credits and subscriber flags are replaced with the
                        // server's values. A missing body or credits field throws and ends up in
                        // the catch.
                        App.profileSelf!!.creditsCounters = response.body()!!.credits!!
                        App.profileSelf!!.isSubscriber = response.body()!!.isSubscriber
                        App.profileSelf!!.isSubscriberGift =
                            response.body()!!.isSubscriberGift
                        // The weekly subscription is only acknowledged. Every other product is
                        // consumed so it can be bought again.
                        if (purchase.products[0] == SUBSCRIPTION_WEEKLY) {
                            if (!purchase.isAcknowledged) {
                                val acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                billingClient?.acknowledgePurchase(
                                    acknowledgePurchaseParams.build()
                                ) { }
                            }
                        } else {
                            val params = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken).build()
                            billingClient!!.consumeAsync(params) { billingResult: BillingResult, purchaseToken: String ->
                                App.log(
                                    "BillingHelper",
                                    String.format(
                                        "consume response : %d %s",
                                        billingResult.responseCode,
                                        purchaseToken
                                    )
                                )
                            }
                        }
                        // Called right after the acknowledge or consume request is issued, not
                        // after it completes.
                        callback.onSuccess()
                    } else {
                        // Sends the server's error body text, or an empty string when there is
                        // none.
                        callback.onError(response.errorBody()?.string() ?: "")
                    }
                }
            } catch (sx: Exception) {
                App.logException(sx)
                // Exceptions from the network call or from the !! dereferences are logged and
                // their message is passed to onError.
                callback.onError(sx.message ?: "")
            }
        }
    }

    companion object {
        private const val CREDIT_PACK_MINI = "credits_pack_mini"
        private const val CREDIT_PACK_SMALL = "credits_pack_small"
        private const val CREDIT_PACK_MEDIUM = "credits_pack_medium"
        private const val CREDIT_PACK_BIG = "credits_pack_big"
        private const val SUBSCRIPTION_WEEKLY = "subscription_weekly"

        /**
         * These product ids are what queryAllProducts requests. processPurchase maps each one to a
         * short server name.
         */
        private val creditPackIds = listOf(
            CREDIT_PACK_MINI,
            CREDIT_PACK_SMALL,
            CREDIT_PACK_MEDIUM,
            CREDIT_PACK_BIG
        )
        /**
         * Also the only product that processPurchase acknowledges instead of consuming.
         */
        private val subscriptionIds = listOf(SUBSCRIPTION_WEEKLY)
    }
}
