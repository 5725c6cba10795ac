/*
 * Tests Google Play in-app purchases with no store present. Customer sets up a signed-in owner
 * with a dog. It then feeds GoogleIap the store's answers by calling the app's product-details and
 * purchase-update callbacks directly. Product details are built from JSON made by pack and
 * subscription, through the billing library's non-public constructor. The tests cover a locked
 * pack's unlock dialog before and after prices arrive, the unavailable-service toast shown when a
 * purchase is started, and a reported purchase unlocking one pack and its lessons. A new Customer
 * is made for each test instance, and its activity is closed afterwards.
 */
package com.zenmelin.puppr.iap

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.auth.FirebaseAuthService
import app.state.AppState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.facebook.internal.FacebookInitProvider
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Device
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.HomeItemView
import com.zenmelin.puppr.flow.screens.LessonListItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * A signed-in dog owner on the main screen. There is no Play Store here: what the store would answer (products
 * and purchases) the test hands in itself, through the app's own result listeners.
 */
class Customer {
    val app = RuntimeEnvironment.getApplication()
    /**
     * controller is null until openMain runs and again after close; reading main at those times
     * throws.
     */
    private var controller: ActivityController<MainActivity>? = null
    val main: MainActivity get() = controller!!.get()
    /**
     * This cast requires that the app is set up with the Google implementation of AppState.iap.
     */
    val iap get() = AppState.iap as GoogleIap
    val uid get() = AppState.auth.getId()!!

    init {
        Device.installPlayServices(app)
        // A device creates the manifest's providers as the app's process starts; Robolectric leaves that to the test.
        // Facebook's start asks Play services for the advertising id, a service the registered package doesn't offer.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "${app.packageName}.FacebookInitProvider")
        // The lesson packs are loaded before the dog is saved and before any pack lookup.
        LessonDataHelper.initLessonPacks(app)
        AppState.subscription = Subscription()
        // nanoTime makes each address unique, so accounts that persist in FirebaseAuth across
        // tests never collide.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner${System.nanoTime()}@example.com", "secret12")
        idle()
        // AppState.auth is replaced with a service over the same FirebaseAuth, and refreshUserId
        // runs so that uid is set before the dog is saved under it.
        AppState.auth = FirebaseAuthService(FirebaseAuth.getInstance())
        AppState.auth.refreshUserId {}
        idle()
        AppState.savePuppr(Puppr("Rex", true))
        idle()
    }

    fun openMain(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return main
    }

    fun close() {
        // The activity goes through pause, stop and destroy, so the next test starts with no
        // activity. The null-safe chain makes close a no-op when openMain was never called.
        controller?.pause()?.stop()?.destroy()
        controller = null
        idle()
    }

    fun openTab(index: Int) {
        // The index is the tab's position in the bottom tab bar; getTabAt returns null, and the
        // call throws, for an index past the last tab.
        main.findViewById<TabLayout>(R.id.tab_bar).getTabAt(index)!!.select()
        idle()
    }

    /** Home tab: taps the pack's picture. */
    fun openPack(title: String) {
        // Finds the first HomeItemView anywhere in the window whose label equals the title. It
        // throws NoSuchElementException if there is none.
        views<HomeItemView>(main.window.decorView).first { it.textView?.text.toString() == title }.imageView!!.performClick()
        idle()
    }

    fun tapMenuItem(id: Int) {
        // Asserts that the item is visible before acting on it, so a hidden menu item fails the
        // test instead of being invoked silently.
        assertTrue((main.getToolbar() as Toolbar).menu.findItem(id).isVisible)
        (main.getToolbar() as Toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    fun storeOffers(vararg products: ProductDetails) {
        // The products reach the app's own response handler with an OK code, which is the path the
        // billing client's answer would take.
        iap.onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK), products.toMutableList())
        idle()
    }

    fun storeReportsPurchase(sku: String) {
        // The purchase token is derived from the sku, for example
        // token-com.zenmelin.dogtrainer.silly. acknowledged is false, as it is for a purchase that
        // has just been made.
        val json = """{"orderId":"GPA.1","productId":"$sku","purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"token-$sku","acknowledged":false}"""
        iap.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), listOf(Purchase(json, "")))
        idle()
    }

    /** The yearly plan offered (with its 7-day trial), then bought. */
    fun subscribe() {
        // 29_990_000 micros is $29.99, and P1Y is a one-year billing period.
        storeOffers(subscription(Iap.YEARLY_SUB_SKU, 29_990_000, "$29.99", "P1Y"))
        storeReportsPurchase(Iap.YEARLY_SUB_SKU)
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * Only the response code is set; the tests never read a debug message.
         */
        private fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

        /**
         * Micros are the price times 1,000,000, so 2_990_000 stands for $2.99.
         */
        fun pack(sku: String, micros: Long, price: String) = productDetails(
            """{"productId":"$sku","type":"inapp","title":"t","name":"n","description":"d",
               "oneTimePurchaseOfferDetails":{"priceAmountMicros":$micros,"priceCurrencyCode":"USD","formattedPrice":"$price"}}""")

        fun subscription(sku: String, micros: Long, price: String, period: String, trial: Boolean = true): ProductDetails {
            // When trial is true, this free phase is placed ahead of the paid phase: zero price,
            // billed over one week, for a single cycle.
            val free = """{"priceAmountMicros":0,"priceCurrencyCode":"USD","formattedPrice":"Free","billingPeriod":"P1W","recurrenceMode":2,"billingCycleCount":1},"""
            return productDetails(
                """{"productId":"$sku","type":"subs","title":"t","name":"n","description":"d",
                   "subscriptionOfferDetails":[{"offerIdToken":"offer-$sku","basePlanId":"base","offerTags":[],"pricingPhases":[
                   ${if (trial) free else ""}{"priceAmountMicros":$micros,"priceCurrencyCode":"USD","formattedPrice":"$price","billingPeriod":"$period","recurrenceMode":1,"billingCycleCount":0}]}]}""")
        }

        // The billing library builds ProductDetails from the store's JSON only; its constructor isn't public.
        private fun productDetails(json: String): ProductDetails =
            ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)

        /**
         * Reified T lets filterIsInstance keep only views of that class.
         */
        inline fun <reified T : View> views(root: View): List<T> = allViews(root).filterIsInstance<T>()

        /**
         * Lists the root first and then its descendants depth-first. Unlike texts, it includes
         * views that are not shown.
         */
        fun allViews(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class GoogleIapTest {
    private val customer = Customer()

    @After
    fun tearDown() = customer.close()

    /**
     * Taps the toolbar's buy item and returns the dialog it opens; the cast fails if the latest
     * dialog is not an androidx AlertDialog.
     */
    private fun unlockDialog(): AlertDialog {
        customer.tapMenuItem(R.id.buy)
        return ShadowAlertDialog.getLatestDialog() as AlertDialog
    }

    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 3 checks for a drawable
     * below the text, which a locked item carries.
     */
    private fun locked(item: LessonListItemView) = item.textView!!.compoundDrawables[3] != null

    /**
     * Keys the items by label; if two items share a label, associateBy keeps the last.
     */
    private fun lessonItems() = Customer.views<LessonListItemView>(customer.main.getCurrentFragment()!!.requireView())
        .associateBy { it.textView!!.text.toString() }

    @Test
    fun withoutTheStoreAPackCantBeBoughtAndTheAppSaysSo() {
        val main = customer.openMain()
        customer.openPack("Silly")
        // In the Silly pack, Speak is locked while Spin is free without a purchase.
        assertTrue(locked(lessonItems().getValue("Speak")))
        assertFalse(locked(lessonItems().getValue("Spin")))

        val dialog = unlockDialog()
        assertEquals("Silly", dialog.findViewById<View>(R.id.single)!!.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(main.getString(R.string.all_lesson_packs), dialog.findViewById<View>(R.id.all)!!.findViewById<TextView>(R.id.title).text.toString())
        // With no store service, the buy attempt closes the dialog and shows the
        // service_unavailable toast, and the pack stays locked.
        dialog.findViewById<View>(R.id.single)!!.findViewById<View>(R.id.buy).performClick()
        Customer.idle()

        assertEquals(main.getString(R.string.service_unavailable), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        assertTrue(AppState.isPackLocked(LessonDataHelper.lessonPackWithKey("Silly")!!))
        assertTrue(locked(lessonItems().getValue("Speak")))
    }

    @Test
    fun pricesAndTheAllPacksSavingShowOnceTheStoreAnswers() {
        val main = customer.openMain()
        // Every standard pack that has a sku is priced at $2.99, and the all-packs bundle is
        // priced at $17.99.
        customer.storeOffers(*(LessonDataHelper.standardValues().mapNotNull { it.sku }.map { Customer.pack(it, 2_990_000, "$2.99") } +
            Customer.pack(Iap.ALL_PACKS_SKU, 17_990_000, "$17.99")).toTypedArray())
        customer.openPack("Silly")

        val dialog = unlockDialog()
        val all = dialog.findViewById<View>(R.id.all)!!
        // Once prices are known, each option's title gets " - " and its formatted price appended.
        assertEquals("Silly - $2.99", dialog.findViewById<View>(R.id.single)!!.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(main.getString(R.string.all_lesson_packs) + " - $17.99", all.findViewById<TextView>(R.id.title).text.toString())
        // nine packs at 2.99 make 26.91; 17.99 saves 33%
        assertEquals("Every lesson pack in one purchase. Save 33%!", all.findViewById<TextView>(R.id.description).text.toString())

        // priced, the purchase still can't start without the store
        all.findViewById<View>(R.id.buy).performClick()
        Customer.idle()
        assertEquals(main.getString(R.string.service_unavailable), ShadowToast.getTextOfLatestToast())
        assertTrue(AppState.isPackLocked(LessonDataHelper.lessonPackWithKey("Charming")!!))
    }

    @Test
    fun aPurchaseTheStoreReportsUnlocksThePackAndItsLessons() {
        val main = customer.openMain()
        customer.openPack("Silly")

        // The purchase arrives while the Silly pack's screen is open, so its list and menu must
        // refresh in place.
        customer.storeReportsPurchase("com.zenmelin.dogtrainer.silly")

        assertFalse(locked(lessonItems().getValue("Speak")))
        assertFalse((main.getToolbar() as Toolbar).menu.findItem(R.id.buy).isVisible)
        assertFalse(AppState.isPackLocked(LessonDataHelper.lessonPackWithKey("Silly")!!))
        assertTrue(AppState.isPackLocked(LessonDataHelper.lessonPackWithKey("Charming")!!))
        // Only the bought pack goes into the database's unlocked set.
        assertEquals(setOf(LessonDataHelper.lessonPackWithKey("Silly")), AppState.database!!.unlockedPacks)
    }
}
