/*
 * Defines the purchase contract the app uses to check ownership, buy a SKU with an optional result
 * callback, read a price as text or as a number, check for a trial and reset purchases. DEBUG_IAP
 * keeps bought SKUs in memory and unlocks lesson content through AppState.database instead of a
 * store.
 */
package com.zenmelin.puppr.iap

import app.state.AppState
import com.zenmelin.puppr.data.LessonDataHelper

interface Iap {

    companion object {
        const val MONTHLY_SUB_SKU = "com.zenmelin.dogtrainer.premium.1month.annual7daytrialgroup"
        const val YEARLY_SUB_SKU = "com.zenmelin.dogtrainer.premium.1year.annual7daytrialgroup"
        const val ALL_PACKS_SKU = "com.zenmelin.dogtrainer.allpacks.1799"
        const val ALL_PACKS_SKU_OLD = "com.zenmelin.dogtrainer.allpacks.1199"
        const val ALL_PACKS_SKU_OLD2 = "com.zenmelin.dogtrainer.allpacks.1399"
    }

    fun isPurchased(sku: String) : Boolean
    fun purchase(sku: String, callback: Callback? = null)
    fun getPriceString(sku: String) : String?
    fun getPriceValue(sku: String) : Float?
    fun isTrialAvailable(sku: String) : Boolean
    fun clearPurchases()

    /**
     * Every event has an empty default body, so an implementer overrides only what it needs, and
     * EMPTY_CALLBACK ignores all of them.
     */
    interface Callback {
        fun onPurchaseSuccessful(){}
        fun onPurchasedFailed(code:Int){}
        fun onAlreadyOwned(){}
        object EMPTY_CALLBACK : Callback
    }

    object DEBUG_IAP : Iap {
        /**
         * Held only in memory, so ownership lasts until the process ends or clearPurchases runs.
         */
        private val purchased = mutableSetOf<String>()

        override fun isPurchased(sku: String) = purchased.contains(sku)
        override fun purchase(sku: String, callback: Callback?) {
            purchased.add(sku)

            when{
                // Any of the three all-packs SKUs unlocks every pack. Any other SKU is looked up
                // as one lesson pack, and the !! throws if no pack matches it.
                sku.equals(ALL_PACKS_SKU) || sku.equals(ALL_PACKS_SKU_OLD) || sku.equals(ALL_PACKS_SKU_OLD2) -> {
                    // ALL PACKS
                    AppState.database?.unlockAllPack()
                }
                else -> {
                    // JUST ONE PACK
                    AppState.database?.unlockPack(LessonDataHelper.lessonPackWithSku(sku)!!)
                }
            }
            // Runs after the unlock. A null database skips the unlock, but the callback still
            // fires.
            callback?.onPurchaseSuccessful()
        }

        override fun getPriceString(sku: String): String {
            // The same price is given for every SKU, and it matches getPriceValue.
            return "$2.99"
        }

        override fun getPriceValue(sku: String): Float?{
            return 2.99f
        }
        override fun isTrialAvailable(sku: String) = true

        override fun clearPurchases() {
            purchased.clear()
        }
    }

}
