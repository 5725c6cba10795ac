/*
 * Robolectric tests of the subscription offer that appears in the main screen's overlay. The first
 * test opens it from the pack unlock dialog's more button, then walks its close icon, page dots,
 * live-chat text, second page, failing purchase and close. The second test feeds store offers and
 * checks the prices, trial wording, saving and a button colour. The helpers work on one Customer
 * per test: overlay finds main_overlay, offer opens the view straight from onUnlockRequested, and
 * dot tells which image a page dot shows.
 */
package com.zenmelin.puppr.iap.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.iap.Customer
import com.zenmelin.puppr.iap.Iap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class IapSubscribeViewTest {
    private val customer = Customer()

    @After
    fun tearDown() = customer.close()

    private fun overlay() = customer.main.findViewById<ViewGroup>(R.id.main_overlay)

    /**
     * Skips the pack and dialog steps: it lets the main looper run, then single() fails unless the
     * overlay holds exactly one offer. The second test calls this twice, so a second request must
     * also leave just one.
     */
    private fun offer(): IapSubscribeView {
        customer.main.onUnlockRequested()
        Customer.idle()
        return Customer.views<IapSubscribeView>(overlay()).single()
    }

    /**
     * Robolectric's drawable shadow keeps the resource id the drawable was inflated from, so
     * comparing it with R.drawable ids shows whether a dot is full or empty.
     */
    private fun dot(view: View) = shadowOf(view.background).createdFromResId

    @Test
    fun theOfferOpensFromTheUnlockDialogPagesAndCloses() {
        val main = customer.openMain()
        customer.openPack("Silly")
        customer.tapMenuItem(R.id.buy)
        // getLatestDialog gives the most recently shown dialog; the cast fails the test if the buy
        // item showed anything but an androidx AlertDialog.
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.more_button)!!.performClick()
        Customer.idle()

        // The unlock dialog must be dismissed by the time the offer is in the overlay.
        assertFalse(dialog.isShowing)
        val binding = Customer.views<IapSubscribeView>(overlay()).single().binding!!
        assertEquals(View.VISIBLE, binding.closeIcon.visibility)
        assertEquals(main.getString(R.string.subscribe_yearly), binding.sub1Button.text.toString())
        // The pager starts on its first page, so the first dot is the full one.
        assertEquals(R.drawable.grey_circle_full, dot(binding.selection1))

        // the live-chat page turns its texts
        val texts = main.resources.getStringArray(R.array.iap_subscriptions_live_chat_texts)
        val liveChat = Customer.views<IapSubscriptionLiveChatView>(binding.viewPager).single().binding!!
        assertEquals(texts[0], liveChat.subtitle2Text.text.toString())
        // Moves the main looper's clock on 3 seconds and runs what was posted for that span;
        // expecting texts[1] means exactly one turn falls within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(texts[1], liveChat.subtitle2Text.text.toString())

        // Setting currentItem moves the pager without a swipe, and idle lets the dot change run
        // before the checks.
        binding.viewPager.currentItem = 1
        Customer.idle()
        assertEquals(R.drawable.grey_circle_empty, dot(binding.selection1))
        assertEquals(R.drawable.grey_circle_full, dot(binding.selection2))
        assertEquals(1, Customer.views<IapSubscriptionUnlockAllView>(binding.viewPager).size)

        // no store here: the plan can't be bought, and the app says so
        binding.sub1Button.performClick()
        Customer.idle()
        assertEquals(main.getString(R.string.service_unavailable), ShadowToast.getTextOfLatestToast())

        binding.closeIcon.performClick()
        // No idle comes before this count, so the close click must take the offer out of the
        // overlay at once.
        assertEquals(0, overlay().childCount)
    }

    @Test
    fun pricesTheTrialAndTheSavingShowOnceTheStoreAnswers() {
        val main = customer.openMain()
        // The amounts are in micros (29_990_000 for $29.99) with ISO 8601 periods; the yearly plan
        // omits trial, and the assertions below expect trial wording for it.
        customer.storeOffers(
            Customer.subscription(Iap.YEARLY_SUB_SKU, 29_990_000, "$29.99", "P1Y"),
            Customer.subscription(Iap.MONTHLY_SUB_SKU, 4_990_000, "$4.99", "P1M", trial = false))

        val trial = offer().binding!!
        assertEquals(main.getString(R.string.start_trial), trial.sub1Button.text.toString())
        assertEquals("7 days free, then $29.99 a year", trial.sub1Description.text.toString())
        assertEquals("$4.99 a month", trial.sub2Description.text.toString())
        // 29.99 a year is 2.50 a month against 4.99
        assertEquals("50%", trial.savePercentText.text.toString())
        // Compare the last assertion: there the yearly plan has no trial and no monthly plan is
        // offered, and the same button's text is purple_dark instead.
        assertEquals(ContextCompat.getColor(main, R.color.white), trial.sub2Button.currentTextColor)

        customer.storeOffers(Customer.subscription(Iap.YEARLY_SUB_SKU, 29_990_000, "$29.99", "P1Y", trial = false))
        val noTrial = offer().binding!!
        // Without a trial the first button keeps the plain yearly label from the first test.
        assertEquals(main.getString(R.string.subscribe_yearly), noTrial.sub1Button.text.toString())
        assertEquals("$29.99 a year", noTrial.sub1Description.text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.purple_dark), noTrial.sub2Button.currentTextColor)
    }
}
