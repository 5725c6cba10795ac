/*
 * Checks AppState's lock rules for lesson packs and lessons against a stub store. Before each test
 * the Firebase app and the database singleton are reset, the packs are loaded, and a signed-in
 * user with no purchases and no subscription is set up. A pack opens through its own product, any
 * all-packs product, an unexpired subscription, or a grant in the user's database. Within a locked
 * pack, only some lessons stay locked.
 */
package app.state

import android.os.Looper
import app.auth.FirebaseAuthService
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.iap.Iap
import com.zenmelin.puppr.iap.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The lock rules: which packs and lessons a person can open. */
@RunWith(RobolectricTestRunner::class)
class AppStateLockTest {
    private lateinit var basics: LessonPack
    private lateinit var silly: LessonPack
    private lateinit var charming: LessonPack

    /** The store's answer: the products this user owns. */
    private class Owned(vararg val skus: String) : Iap {
        /**
         * Reports exactly the given SKUs as bought. The other store calls do nothing or return no
         * price.
         */
        override fun isPurchased(sku: String) = sku in skus
        override fun purchase(sku: String, callback: Iap.Callback?) {}
        override fun getPriceString(sku: String): String? = null
        override fun getPriceValue(sku: String): Float? = null
        override fun isTrialAvailable(sku: String) = false
        override fun clearPurchases() {}
    }

    @Before
    fun signedIn() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing FirebaseApp before initializing avoids a duplicate default-app error when tests
        // share one process.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        // The static instance field is nulled by reflection, so the next FirebaseDatabase lookup
        // builds a new one instead of returning the previous test's.
        FirebaseDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        LessonDataHelper.initLessonPacks(app)
        basics = LessonDataHelper.lessonPackWithKey("Basics")!!
        silly = LessonDataHelper.lessonPackWithKey("Silly")!!
        charming = LessonDataHelper.lessonPackWithKey("Charming")!!
        // No subscription and no purchases, so only free packs are open.
        AppState.subscription = Subscription()
        AppState.iap = Owned()
        // The auth gets a fixed user id before onAuthChanged runs, and AppState.database is used
        // by the tests that follow.
        AppState.auth = FirebaseAuthService(FirebaseAuth.getInstance()).apply { setId("user1") }
        AppState.onAuthChanged()
    }

    @Test
    fun packsWithAProductStayLockedUntilBoughtGrantedOrSubscribed() {
        assertFalse(AppState.isPackLocked(basics))
        // Basics is open with nothing owned, while Silly needs its product.
        assertTrue(AppState.isPackLocked(silly))

        AppState.iap = Owned("com.zenmelin.dogtrainer.silly")
        assertFalse(AppState.isPackLocked(silly))
        // Buying one pack opens only that pack.
        assertTrue(AppState.isPackLocked(charming))

        // Each of the current and older all-packs SKUs opens every pack, and the SKU is the
        // failure message.
        for (allPacks in listOf(Iap.ALL_PACKS_SKU, Iap.ALL_PACKS_SKU_OLD, Iap.ALL_PACKS_SKU_OLD2)) {
            AppState.iap = Owned(allPacks)
            assertFalse(allPacks, AppState.isPackLocked(charming))
        }

        AppState.iap = Owned()
        // Only an active subscription whose expiration date is still ahead unlocks. The past date
        // below keeps charming locked despite active = true.
        AppState.subscription = Subscription(active = true, expirationDate = "2999-01-01T00:00:00Z")
        assertFalse(AppState.isPackLocked(charming))
        AppState.subscription = Subscription(active = true, expirationDate = "2000-01-01T00:00:00Z")
        assertTrue(AppState.isPackLocked(charming))
    }

    @Test
    fun theUsersDatabaseGrantsOnePackOrAll() {
        AppState.database!!.unlockPack(silly)
        // Idling lets the database write and its listeners complete before the lock is checked.
        idle()
        assertFalse(AppState.isPackLocked(silly))
        assertTrue(AppState.isPackLocked(charming))

        AppState.database!!.unlockAllPack()
        idle()
        assertFalse(AppState.isPackLocked(charming))
    }

    @Test
    fun onlyPremiumLessonsOfALockedPackAreLocked() {
        // Only Speak and PlayDead of the locked Silly pack are locked, and Basics locks none of
        // its lessons.
        assertEquals(listOf("Speak", "PlayDead"), silly.lessons!!.filter { AppState.isLessonLocked(silly, it) }.map { it.key })
        assertEquals(emptyList<String>(), basics.lessons!!.filter { AppState.isLessonLocked(basics, it) }.map { it.key })

        AppState.iap = Owned("com.zenmelin.dogtrainer.silly")
        // Owning the pack clears every lesson lock in it.
        assertEquals(emptyList<String>(), silly.lessons!!.filter { AppState.isLessonLocked(silly, it) }.map { it.key })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
