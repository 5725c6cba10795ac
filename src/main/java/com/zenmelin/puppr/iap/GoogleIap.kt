/*
 * Connects the app to Google Play Billing: on construction it opens a BillingClient connection,
 * and once setup finishes it loads product details for the given one-time SKUs and two fixed
 * subscription SKUs, plus the user's owned in-app purchases. Details land in two maps that the
 * price, trial and purchase methods read, so those return null, zero or failure until the
 * asynchronous queries answer. A purchase stores the SKU and the caller's callback and launches
 * the Play flow. onPurchasesUpdated later acknowledges the purchase, unlocks packs or updates the
 * subscription in AppState, reports to the callback and clears both fields. Subscription state and
 * trial use are read only after subscription details arrive.
 */
package com.zenmelin.puppr.iap

import android.util.Log

import androidx.annotation.StringRes

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import app.state.AppState

/**
 * Acts as its own purchases, connection and product-details listener, so every billing callback
 * lands in this object; knownSkus are queried as one-time products and decide whether a completed
 * purchase unlocks a single pack.
 */
class GoogleIap(
    val activity: MainActivity,
    private val knownSkus: List<String>) : Iap, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    /**
     * This is the BillingClient. It handles everything connection and billing related. You have to
     * initialize it and provide a Listener for response.
     */ private val client: BillingClient

    // SKUs of purchased products
    private val purchased: MutableSet<String> = LinkedHashSet()

    /**
     * All product details that are available for sale. Populated after a request is made and successful.
     */
    // SKU > ProductDetails
    private val details: MutableMap<String, ProductDetails> = LinkedHashMap()
    /**
     * Subscription details keyed by product ID, kept apart from details so the pricing and
     * purchase code can tell subscriptions from one-time products by which map holds the SKU.
     */
    private val subdetails: MutableMap<String, ProductDetails> = LinkedHashMap()
    /**
     * Fixed subscription product IDs queried with type SUBS at setup; they are not part of
     * knownSkus.
     */
    private val subSkus: List<String> = listOf(
        "com.zenmelin.dogtrainer.premium.1month.annual7daytrialgroup",
        "com.zenmelin.dogtrainer.premium.1year.annual7daytrialgroup"
    )

    // Callback for the purchase in progress
    private var callback: Iap.Callback? = null
    // Last SKU attempted to purchase.
    private var sku: String? = null

    /**
     * Set by queryPurchaseHistory when any past subscription's product has an offer with a free
     * pricing phase; nothing here sets it back to false, and while true isTrialAvailable returns
     * false for every SKU.
     */
    private var trialUsed:Boolean = false

    init {
        // setListener routes purchase results to onPurchasesUpdated; enablePendingPurchases lets
        // purchases that complete later be delivered there as well.
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()

        // The connection is asynchronous; nothing is queried until onBillingSetupFinished runs.
        client.startConnection(this)
    }

    override fun onBillingServiceDisconnected() {
        // Only logs; product and purchase data already loaded stay in the maps.
        Log.i("Shamu", "Billing Service Disconnected")
    }

    /**
     * Issues three asynchronous queries: in-app details, subscription details and owned in-app
     * purchases; the subscription purchase and history queries follow from
     * onProductDetailsResponse once subscription details exist.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        //queries all the skus, when a user's connection is established
        val querySkuIap = QueryProductDetailsParams.newBuilder()
            .setProductList(ArrayList<QueryProductDetailsParams.Product>().also {
                for (sku in knownSkus) {
                    val skuDetails = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                    it.add(skuDetails)
                }
            })
        Log.i("Shamu", "Billing Setup Finished. Response Code: ${result.responseCode}")
        // Both details queries share this object as listener, and onProductDetailsResponse decides
        // which map to fill from the product type of the first returned entry.
        client.queryProductDetailsAsync(querySkuIap.build(), this)

        val querySkuSubs = QueryProductDetailsParams.newBuilder()
            .setProductList(ArrayList<QueryProductDetailsParams.Product>().also {
                for (sku in subSkus) {
                    val skuDetails = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    it.add(skuDetails)
                }
            })

        client.queryProductDetailsAsync(querySkuSubs.build(), this)

        //queries all the in-app purchases made
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build()
        ) { _: BillingResult, purchaseList: MutableList<Purchase> ->
            //collects the products of all purchased items
            purchased.addAll(purchaseList
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .flatMap {
                    // A purchase can cover several products, so all product IDs of each PURCHASED
                    // entry are added; pending entries are skipped.
                    it.products
                })
        }

    }

    /**
     * Has no body; nothing is consumed or cleared by it.
     */
    override fun clearPurchases() {}

    /**
     * Consumes every PURCHASED item in purchases so it can be bought again, then clears saved
     * packs in the database; the result argument is not read.
     */
    private fun onPurchasesCleared(result: BillingResult, purchases: List<Purchase>) {
        // Only concerned with purchased items
        val list: MutableList<Purchase> = ArrayList()
        for (p: Purchase in purchases) {
            if (p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                list.add(p)
            }
        }
        // Consume all purchased items
        for (purchase: Purchase in list) {
            val params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            // consumeAsync returns at once and its result is discarded, so clearPacks below runs
            // without waiting for any consume to finish.
            client.consumeAsync(
                params
            ) { _, _ ->
            }
        }
        // Clear saved packs
        AppState.database?.clearPacks()
    }

    /**
     * Subscriptions take precedence: for a SKU in subdetails the price comes from the first
     * offer's last pricing phase, which follows any free or intro phases; e.g. phases [free 7
     * days, yearly price] yield the yearly string. Otherwise the one-time formatted price, or null
     * when neither map holds the SKU.
     */
    override fun getPriceString(sku: String): String? {
        if (subdetails.containsKey(sku)) {
            // initial price
            return subdetails[sku]?.subscriptionOfferDetails.orEmpty()
                .firstOrNull()?.pricingPhases?.pricingPhaseList.orEmpty().lastOrNull()?.formattedPrice
        }
        return details[sku]?.oneTimePurchaseOfferDetails?.formattedPrice
    }

    /**
     * Same lookup as getPriceString but on priceAmountMicros, with 0 when the SKU, offer or phase
     * is missing.
     */
    override fun getPriceValue(sku: String): Float {
        val value: Long
        if (subdetails.containsKey(sku)) {
            // initial price
            value = subdetails[sku]?.subscriptionOfferDetails.orEmpty()
                .firstOrNull()
                ?.pricingPhases?.pricingPhaseList.orEmpty()
                .lastOrNull()
                ?.priceAmountMicros ?: 0L

        } else {
            value = details[sku]?.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
        }
        // The micros amount is divided by 1000 as a Float, so 4,990,000 micros gives 4990.0 and a
        // missing price gives 0.0.
        return value.toFloat() / 1000
    }

    /**
     * A trial counts as available only when no trial has been recorded from history and the first
     * offer of the SKU's subscription details has a zero-priced phase; an unknown or one-time SKU
     * yields false.
     */
    override fun isTrialAvailable(sku: String): Boolean {
        val subItem = subdetails[sku]
        if(trialUsed) {
            return false
        }
        val trialPrice = subItem?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList
        if (trialPrice != null) {
            for (i in trialPrice) {
                if (i.priceAmountMicros == 0L) return true
            }
        }
        return false
    }

    override fun isPurchased(sku: String): Boolean {
        return purchased.contains(sku)
    }

    /**
     * Handles both details queries started at setup; a non-OK result leaves both maps untouched.
     */
    override fun onProductDetailsResponse(
        result: BillingResult,
        skuDetails: MutableList<ProductDetails>
    ) {


        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        // Add all the available SKUs.
        if(!skuDetails.isEmpty() && BillingClient.ProductType.SUBS == skuDetails[0].productType){
            // The first entry's type tells which query answered, and only that map is replaced, so
            // the other query's results survive; an empty list clears nothing.
            subdetails.clear()
        }

        if(skuDetails.isNotEmpty() && BillingClient.ProductType.INAPP == skuDetails[0].productType) {
            details.clear()
        }
        var shouldQuery = false
        // Entries are stored by product type; any type other than INAPP goes to subdetails.
        for (details in skuDetails) {
            val sku: String
            if (BillingClient.ProductType.INAPP == details.productType) {
                this.details[details.productId] = details
            } else {
                sku = details.productId
                this.subdetails[sku] = details
                shouldQuery = true
            }
        }
        // The subscription purchase and history queries look product IDs up in subdetails, so they
        // run only after subscription details have been stored.
        if(shouldQuery) {
            querySubPurchases()
            queryPurchaseHistory()
        }

    }

    /**
     * Final step of purchase(): resolves which SKU the result concerns, records and acknowledges
     * it, unlocks content, reports to the callback, and on every path clears sku and callback at
     * the end.
     */
    override fun onPurchasesUpdated(responseCode: BillingResult, purchases: List<Purchase>?) {
        when (responseCode.responseCode) {
            BillingClient.BillingResponseCode.OK -> {

                // a purchase Play reports outside purchase() (a pending one that went through) is taken too
                val sku = this.sku ?: purchases.orEmpty().firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.products?.firstOrNull()
                // When purchase() set no SKU, the first PURCHASED purchase's first product is
                // used. completed requires a PURCHASED purchase containing that SKU, so a PENDING
                // one leaves it false.
                val completed = sku != null && purchases.orEmpty().any { p ->
                    p.products.any { it == sku } && p.purchaseState == Purchase.PurchaseState.PURCHASED
                }
                // Unlocking below depends on the SKU: the three allpacks SKUs unlock every pack,
                // any other known one-time SKU unlocks the pack LessonDataHelper maps it to (the
                // !! requires that mapping to exist), and anything else is handled as a
                // subscription.
                if (sku != null && completed) {
                    // Add new SKU to in-memory list
                    purchased.add(sku)

                    if (purchases != null) {
                        for (p in purchases) {
                            // Only unacknowledged PURCHASED entries for this SKU are acknowledged;
                            // Play Billing refunds purchases left unacknowledged for three days.
                            if (p.products.any { it == sku }
                                && p.purchaseState == Purchase.PurchaseState.PURCHASED
                                && !p.isAcknowledged
                            ) {
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(p.purchaseToken)
                                    .build()
                                client.acknowledgePurchase(
                                    acknowledgePurchaseParams
                                ) { billingResult ->
                                    Log.d(
                                        "PURCHASE_DEBUG",
                                        "PURCHASE ACK : " + billingResult.debugMessage
                                    )
                                }
                            }
                        }
                    }
                    // This part unlocks the purchased products in the database
                    if (sku != "com.zenmelin.dogtrainer.allpacks.1799" && sku != "com.zenmelin.dogtrainer.allpacks.1199" && sku != "com.zenmelin.dogtrainer.allpacks.1399") {
                        //checks if we had purchased an in-app product
                        if (knownSkus.contains(sku)) {
                            //we unlock the pack based on its sku identifier
                            AppState.database?.let { db->
                                db.unlockPack(LessonDataHelper.lessonPackWithSku(sku)!!)
                            }
                        }else { //if it was not an in-app product, it was a subscription
                            // Each PURCHASED purchase of the SKU updates AppState.subscription,
                            // but only when its details are in subdetails; the flag is true here
                            // and false from querySubPurchases.
                            purchases?.forEach { purchase ->
                                if (purchase.products.any { it == sku }
                                    && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    subdetails[sku]?.let {
                                        //updates the subscription of the purchased product
                                        AppState.subscription.updateSubscription(purchase, it, true)

                                    }

                                }
                            }
                        }
                    } else {
                        // Any one of the three allpacks SKUs unlocks all packs at once instead of
                        // a single one.
                        AppState.database?.unlockAllPack()
                    }
                }

                // A pending purchase, or a result without the SKU, reaches onPurchasedFailed
                // carrying the OK code.
                if (completed) {
                    callback?.onPurchaseSuccessful()
                } else {
                    callback?.onPurchasedFailed(responseCode.responseCode)
                }

            }
            // Play reports the item as already owned; purchased is not updated here.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                callback?.onAlreadyOwned()
            }
            else -> {
                callback?.onPurchasedFailed(responseCode.responseCode)
            }
        }
        // Clearing both ends the in-progress state that purchase() checks through callback, so the
        // next purchase can start.
        sku = null
        callback = null
    }

    /**
     * Checks, in order, that the SKU has details, that it is not already owned and that no flow is
     * running, then stores sku and callback and launches the Play flow; the result arrives in
     * onPurchasesUpdated.
     */
    override fun purchase(sku: String, callback: Iap.Callback?) {

        //checks whether or not the sku is available for purchase; without its details (no store) the caller is told so
        if (!details.containsKey(sku) && !subdetails.containsKey(sku)) {
            // For an unknown SKU: ITEM_UNAVAILABLE when connected, SERVICE_UNAVAILABLE when the
            // client is not ready, since details only arrive after connection.
            callback?.onPurchasedFailed(if (client.isReady) BillingClient.BillingResponseCode.ITEM_UNAVAILABLE else BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            return
        }

        //if the sku is in-app and already owned, calls onAlreadyOwned()
        if (purchased.contains(sku)) {
            // purchased holds owned in-app products plus SKUs added in onPurchasesUpdated, so this
            // check covers only those.
            callback?.onAlreadyOwned()
        }
            //if there is already a transaction in progress, calls onPurchaseFailed(PURCHASE_FLOW_ALREADY_IN_PROGRESS)
        else if (this.callback != null) {
            callback?.onPurchasedFailed(PURCHASE_FLOW_ALREADY_IN_PROGRESS)
            return
        } else {  //otherwise we set the callback and initiate purchase flow
            // A null caller callback is replaced with EMPTY_CALLBACK so the field is non-null and
            // still blocks a second purchase until the result arrives.
            this.callback = callback ?: Iap.Callback.EMPTY_CALLBACK
            this.sku = sku
            // One-time products are built from details and subscriptions from subdetails; each
            // builds a single ProductDetailsParams with the first subscription offer's token, or
            // an empty string when there is none.
            if (details.containsKey(sku)) {
                //create the transaction and set it to launchBillingFlow
                val offerToken: String = details[sku]?.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
                val purchaseParams = details[sku]?.let {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(it)
                        .setOfferToken(offerToken)
                        .build()
                } ?: return
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(
                            purchaseParams
                        )
                    ).build()

                // launchBillingFlow only opens the Play UI; OK means the flow started, not that
                // payment succeeded.
                val responseCode = client.launchBillingFlow(activity, flowParams).responseCode
                // the callback is kept until onPurchasesUpdated reports the result
                if(responseCode==BillingClient.BillingResponseCode.OK)
                return
                callback?.onPurchasedFailed(responseCode)
            } else {
                //create the transaction and set it to launchBillingFlow

                val offerToken = subdetails[sku]?.subscriptionOfferDetails?.get(0)?.offerToken?:""

                val purchaseParams = subdetails[sku]?.let {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(it)
                        .setOfferToken(offerToken)
                        .build()
                } ?: return
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(purchaseParams)
                    ).build()

                val responseCode = client.launchBillingFlow(activity, flowParams).responseCode
                // the callback is kept until onPurchasesUpdated reports the result
                if(responseCode==BillingClient.BillingResponseCode.OK)
                return
                callback?.onPurchasedFailed(responseCode)
            }

            // Reached only after a failed launch, so a flow that never started no longer blocks
            // later purchases.
            this.callback = null
        }
    }

    /**
     * Reads subscription purchase history to set trialUsed; a non-OK result or a null list leaves
     * it unchanged.
     */
    fun queryPurchaseHistory() {
         val params = QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

        client.queryPurchaseHistoryAsync(
            params
        ) { billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchaseHistoryRecordList != null) {
                    for (purchase: PurchaseHistoryRecord in purchaseHistoryRecordList) {

                        for (item in purchase.products) {
                            // Records for products missing from subdetails are skipped, which is
                            // why this runs after subscription details arrive.
                            val subItem = subdetails[item]
                            // a subscription offer with a free pricing phase means the trial was used
                            val trialPriceObj = subItem?.subscriptionOfferDetails
                            if (trialPriceObj != null) {
                                    for (i in trialPriceObj){
                                       if(i.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }){
                                           trialUsed = true
                                           // break leaves only the offers loop; the remaining
                                           // products are still checked but cannot reset
                                           // trialUsed.
                                           break
                                       }
                                    }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the user's active subscription and passes it with its details to
     * AppState.subscription; does nothing where the device reports subscriptions unsupported.
     */
    fun querySubPurchases() {
        var currentPurchase: Purchase? = null
        if (client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK) {
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build()
            ) { _: BillingResult, purchaseList: MutableList<Purchase> ->
                for (purchase: Purchase in purchaseList) {
                    if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
                        // When several purchases are PURCHASED, the last one in the list wins;
                        // pending ones are ignored.
                        currentPurchase = purchase
                    }
                }
               // Only the first product of that purchase is looked up; with no PURCHASED entry or
               // no matching details, AppState is not updated.
               currentPurchase?.let {active->
                    subdetails[active.products[0]]?.let {
                        AppState.subscription.updateSubscription(active, it, false)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Local code passed to onPurchasedFailed when a flow is already running, and mapped by
         * errorString to its own message.
         */
        private const val PURCHASE_FLOW_ALREADY_IN_PROGRESS = -3

        /**
         * Maps a response code, including the local in-progress code, to a user-facing string
         * resource; canceled, developer and generic errors share unknown_error, as does any
         * unlisted code.
         */
        @StringRes
        fun errorString(responseCode: Int): Int {
            return when (responseCode) {
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> R.string.service_unavailable
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> R.string.purchasing_unavailable
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> R.string.item_unavailable
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> R.string.unknown_error
                BillingClient.BillingResponseCode.ERROR -> R.string.unknown_error
                BillingClient.BillingResponseCode.USER_CANCELED -> R.string.unknown_error
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> R.string.item_already_owned
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> R.string.item_not_owned
                PURCHASE_FLOW_ALREADY_IN_PROGRESS -> R.string.purchase_flow_already_in_progress
                else -> R.string.unknown_error
            }
        }
    }
}
