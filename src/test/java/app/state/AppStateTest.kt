/*
 * Checks the rules AppState uses to lock packs and lessons under purchases, subscriptions and a
 * live-chat trial. Each test drives a Customer through sign-in, store reports or database writes,
 * then asks isPackLocked and isLessonLocked. lockedPacks turns the whole standard list into the
 * keys locked at that moment, so an assert compares sets: nine are locked before anything is
 * bought, and none while something unlocks everything. Some tests read state back through a new
 * FirebasePupprDatabase or through onAuthChanged, to show what would survive to the next start.
 */
package app.state

import com.google.firebase.database.FirebaseDatabase
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.database.FirebasePupprDatabase
import com.zenmelin.puppr.iap.Customer
import com.zenmelin.puppr.iap.Iap
import com.zenmelin.puppr.iap.Subscription
import com.zenmelin.puppr.iap.SubscriptionType
import com.zenmelin.puppr.promo.PromoCode
import com.zenmelin.puppr.promo.PromoCodeType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The lock rules for packs and their premium lessons under purchases and subscriptions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class AppStateTest {
    /**
     * Only customer() fills this list, so a Customer built some other way is never closed by
     * tearDown.
     */
    private val customers = mutableListOf<Customer>()

    @After
    fun tearDown() = customers.forEach { it.close() }

    private fun customer() = Customer().also { customers += it }

    /**
     * The !! makes an unknown key fail the test at once, rather than later as a null.
     */
    private fun pack(key: String) = LessonDataHelper.lessonPackWithKey(key)!!

    /**
     * This is worked out on each call from AppState's current state, and it keeps the order of
     * standardValues. That is why tests can compare it with a filtered standardValues list.
     */
    private fun lockedPacks() = LessonDataHelper.standardValues().filter { AppState.isPackLocked(it) }.map { it.key }

    /** What the subscription's billing period left behind once it ran out. */
    private fun expire(customer: Customer) {
        // Puts an expiration that has already passed under subscribers/<uid>/expirationDate in the
        // Firebase database. Customer.idle then lets listeners on that path receive the value
        // before the caller asserts.
        FirebaseDatabase.getInstance().reference.child("subscribers").child(customer.uid).child("expirationDate")
            .setValue("2020-01-01T00:00:00Z")
        Customer.idle()
    }

    @Test
    fun packsStayLockedWhereNoPurchaseCanBeChecked() {
        customer()
        val silly = pack("Silly")
        // signed in, but the store's purchases aren't known yet (no main screen has set up iap)
        AppState::class.java.getDeclaredField("iap").apply { isAccessible = true }.set(AppState, null)
        assertTrue(AppState.isPackLocked(silly))
        assertTrue(AppState.isLessonLocked(silly, silly.lessons!!.first { it.premium }))
        assertFalse(AppState.isLessonLocked(silly, silly.lessons!!.first { !it.premium }))
        assertFalse(AppState.isPackLocked(pack("Basics")))

        // no user: no database
        AppState.auth.setId(null)
        // With no user id there is no database. The locked packs are then exactly those that carry
        // an sku, in standard order.
        AppState.onAuthChanged()
        assertEquals(LessonDataHelper.standardValues().filter { it.sku != null }.map { it.key }, lockedPacks())
    }

    @Test
    fun everyAllPacksSkuUnlocksEveryPackAndIsKept() {
        // Each of the three all-packs skus gets its own customer, which is closed at the end of
        // its pass. So every sku starts again from nine locked packs.
        for (sku in listOf(Iap.ALL_PACKS_SKU, Iap.ALL_PACKS_SKU_OLD, Iap.ALL_PACKS_SKU_OLD2)) {
            val customer = customer()
            customer.openMain()
            assertEquals(9, lockedPacks().size)

            customer.storeReportsPurchase(sku)

            // The sku is the assert message, so a failure shows which of the three skus did not
            // unlock.
            assertEquals(sku, emptyList<String>(), lockedPacks())
            assertFalse(sku, AppState.isLessonLocked(pack("Silly"), pack("Silly").lessons!!.first { it.premium }))
            // read back as on the next start
            assertTrue(sku, FirebasePupprDatabase(customer.uid).also { Customer.idle() }.hasUnlockAll())
            customer.close()
        }
    }

    @Test
    fun aSubscriptionUnlocksEverythingUntilItExpires() {
        val customer = customer()
        customer.openMain()

        customer.subscribe()
        assertTrue(AppState.subscription.isSubscribed)
        assertEquals(SubscriptionType.AllAccess, AppState.subscription.subscriptionType)
        assertEquals(emptyList<String>(), lockedPacks())
        // read back as on the next start
        AppState.subscription = Subscription()
        AppState.onAuthChanged()
        Customer.idle()
        assertTrue(AppState.subscription.isSubscribed)

        // With the expiration in the past, the subscription is no longer active, and all nine
        // packs lock again.
        expire(customer)
        assertFalse(AppState.subscription.active)
        assertEquals(9, lockedPacks().size)
    }

    @Test
    fun aLiveChatTrialOpensEverythingWhileItRunsAndLeavesItsPackAfter() {
        val customer = customer()
        val main = customer.openMain()

        (AppState.database as FirebasePupprDatabase).redeemPromo(main,
            PromoCode("TRIAL", true, PromoCodeType.LIVECHAT_LESSON_PACK, "Charming", trialLengthInWeeks = 2))
        Customer.idle()
        assertEquals(SubscriptionType.LiveChatTrial, AppState.subscription.subscriptionType)
        assertTrue(AppState.subscription.isSubscribed)
        assertEquals(emptyList<String>(), lockedPacks())

        expire(customer)
        // Once the trial has ended, Charming stays open. So eight packs are locked, not nine.
        assertFalse(AppState.isPackLocked(pack("Charming")))
        assertEquals(8, lockedPacks().size)
    }
}
