/*
 * Opens a locked lesson, Speak in the Silly pack, and checks its unlock offer: the texts shown,
 * the More options overlay, a buy that fails with no store, and a purchase handed to GoogleIap's
 * result callback. A lesson counts as locked while its view shows no "Steps" text. The purchase
 * test sets GoogleIap's private sku and callback fields by reflection, then calls
 * onPurchasesUpdated so the app's own result path refreshes both the lesson and the list.
 */
package com.zenmelin.puppr.flow

import android.view.View
import android.widget.FrameLayout
import app.state.AppState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.activities.MainScreen
import com.zenmelin.puppr.activities.MainScreen.Companion.idle
import com.zenmelin.puppr.activities.MainScreen.Companion.menuItemShown
import com.zenmelin.puppr.activities.MainScreen.Companion.open
import com.zenmelin.puppr.activities.MainScreen.Companion.rows
import com.zenmelin.puppr.activities.MainScreen.Companion.tapMenuItem
import com.zenmelin.puppr.activities.MainScreen.Companion.texts
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.flow.screens.LessonListItemView
import com.zenmelin.puppr.flow.screens.LessonView
import com.zenmelin.puppr.iap.GoogleIap
import com.zenmelin.puppr.iap.ui.IapSubscribeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A locked lesson and its unlock offer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class LessonUnlockViewTest {
    /**
     * One MainScreen per test, closed after each so its screens stop reacting to events.
     */
    private val screen = MainScreen()

    @After
    fun close() = screen.close()

    /**
     * Opens the Silly pack and then its Speak lesson; the lesson view is the current fragment's
     * root view.
     */
    private fun lockedLesson(main: MainActivity): LessonView {
        main.open("Silly")
        main.open("Speak")
        return main.getCurrentFragment()!!.requireView() as LessonView
    }

    /**
     * The lesson's steps are shown only once it is unlocked, so their heading is the marker used
     * here.
     */
    private val LessonView.locked get() = !texts(this).contains("Steps")

    @Test
    fun aLockedLessonOffersThePackAllPacksOrTheSubscription() {
        val main = screen.main()
        val lesson = lockedLesson(main)
        assertTrue(lesson.locked)
        // Two "Buy" texts appear: the first for the Silly pack alone, the second for all lesson
        // packs, in view order.
        assertEquals(listOf("Difficulty", "Not started", "Teach Loki to speak on cue, and to be quiet afterwards.",
            "Silly", "Tricks included: Spin, Speak, Play Dead", "Buy",
            "All lesson packs", "Every lesson pack in one purchase. Save 0%!", "Buy",
            "More options"), texts(lesson))

        lesson.findViewById<View>(R.id.more_button).performClick()
        idle()
        val overlay = main.findViewById<FrameLayout>(R.id.main_overlay)
        // Only the overlay's first child is checked, which must be the subscription view.
        assertTrue(overlay.getChildAt(0) is IapSubscribeView)
    }

    @Test
    fun withNoStoreABuyIsReportedAsFailedAndTheLessonStaysLocked() {
        val main = screen.main()
        val lesson = lockedLesson(main)
        // Both failed buys must show this same resource text.
        val unavailable = main.getString(R.string.service_unavailable)

        // The Buy button is looked up inside the single-pack row, so this is the pack's own offer
        // and not the all-packs one.
        lesson.findViewById<View>(R.id.single).findViewById<View>(R.id.buy).performClick()
        idle()
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast())
        assertTrue(lesson.locked)

        // The toolbar's buy item offers the same in a dialog, which closes on the failure
        assertTrue(main.menuItemShown(R.id.buy))
        main.tapMenuItem(R.id.buy)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.all).findViewById<View>(R.id.buy).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // One toast comes from each failed buy, so the count is 2.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast())
        assertTrue(lesson.locked)
        assertTrue(AppState.isPackLocked(LessonDataHelper.lessonPackWithKey("Silly")!!))
        // Neither failure unlocked anything: the database's set of unlocked packs stays empty.
        assertEquals(emptySet<Any>(), AppState.database!!.unlockedPacks)
    }

    @Test
    fun aPurchaseHandedInRefreshesTheLessonAndTheList() {
        val main = screen.main()
        val lesson = lockedLesson(main)
        val iap = AppState.iap as GoogleIap
        // The store's part, which can't be had here: it took the purchase flow that Buy starts for the pack
        // (GoogleIap keeps the flow's product and callback until the store answers) ...
        for ((field, value) in listOf("sku" to "com.zenmelin.dogtrainer.silly", "callback" to LessonView.DialogCallback(null, lesson))) {
            // getDeclaredField finds private fields, and isAccessible lets set write them; the
            // names must match GoogleIap's fields exactly.
            GoogleIap::class.java.getDeclaredField(field).apply { isAccessible = true }.set(iap, value)
        }
        // ... and answers with the purchase, through the app's own purchase-result path
        val purchase = Purchase("""{"productId":"com.zenmelin.dogtrainer.silly","purchaseState":0,"purchaseToken":"token1","acknowledged":true}""", "")
        iap.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        idle()

        assertFalse(lesson.locked)
        main.onBackPressed()
        idle()
        // After the purchase, no row in the list keeps a bottom compound drawable (index 3 of
        // left, top, right, bottom).
        assertEquals(emptyList<String>(), main.rows().map { it as LessonListItemView }
            .filter { it.textView!!.compoundDrawables[3] != null }.map { it.textView!!.text.toString() })
        // With the lesson unlocked, the toolbar no longer shows the buy item.
        assertFalse(main.menuItemShown(R.id.buy))
    }
}
