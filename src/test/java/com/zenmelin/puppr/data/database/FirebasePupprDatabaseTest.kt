/*
 * Tests promo code redemption against the Firebase Realtime Database. Each test writes code
 * records under promoCodes, applies them from the settings dialog or through
 * AppState.database.applyPromo, and checks the dialog texts, locked packs and subscription. It
 * also checks the records written back under promoCodeRedeemers and subscribers. Codes get random
 * suffixes per call, so records left by other tests never match. The refusal test covers unknown,
 * inactive and used-up codes and a second pack code on the same account; the last test redeems a
 * trial and then a gift.
 */
package com.zenmelin.puppr.data.database

import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import app.state.AppState
import com.google.firebase.database.FirebaseDatabase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.flow.screens.idle
import com.zenmelin.puppr.flow.screens.latestDialogTexts
import com.zenmelin.puppr.flow.screens.openMainScreen
import com.zenmelin.puppr.flow.screens.openSettings
import com.zenmelin.puppr.flow.screens.tap
import com.zenmelin.puppr.iap.SubscriptionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class FirebasePupprDatabaseTest {

    /**
     * A getter, so each use takes the root reference of the current FirebaseDatabase instance.
     */
    private val database get() = FirebaseDatabase.getInstance().reference

    @Test
    fun promoCodeFromSettingsUnlocksAPack() {
        val main = openSettings().get()
        // A record needs active, type and customPack; customPack names the pack key to unlock.
        val code = newCode(mapOf("active" to true, "type" to "LessonPack", "customPack" to "Circus"))
        val circus = LessonDataHelper.lessonPackWithKey("Circus")!!
        assertTrue(AppState.isPackLocked(circus))

        tap(main, R.id.invite_code)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's input is found by walking its view tree, and the code is typed in lower
        // case, so a match here shows case is ignored.
        findEditText(dialog.window!!.decorView)!!.setText(code.lowercase())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(listOf("Hooray!", "You unlocked the Circus pack!", "OK"), latestDialogTexts())
        assertFalse(AppState.isPackLocked(circus))
        // A redemption is recorded under the user's id and then the code, with redeemed set to
        // true.
        assertEquals(true, valueAt("promoCodeRedeemers/${AppState.auth.getId()}/$code/redeemed"))
    }

    @Test
    fun promoCodeRefusals() {
        val main = openMainScreen().get()
        val unknown = "NOPE${UUID.randomUUID().toString().take(6).uppercase()}"
        val inactive = newCode(mapOf("active" to false, "type" to "LessonPack", "customPack" to "Circus"))
        // usedUp allows 5 activations, and its redeemCount is set to 5 below, so it is already at
        // the limit.
        val usedUp = newCode(mapOf("active" to true, "type" to "LessonPack", "customPack" to "Circus", "maxActivations" to 5))
        database.child("promoCodeRedeemCount").child(usedUp).child("redeemCount").setValue(5)
        val fresh = newCode(mapOf("active" to true, "type" to "LessonPack", "customPack" to "Useful", "maxActivations" to 5))
        // fresh allows 5 and has a count of 4, so one more redemption is still within the limit.
        database.child("promoCodeRedeemCount").child(fresh).child("redeemCount").setValue(4)
        val another = newCode(mapOf("active" to true, "type" to "LessonPack", "customPack" to "Circus"))

        assertEquals(listOf("Unknown code", "That code doesn't exist. Please check it and try again."), apply(main, unknown))
        assertEquals(listOf("Code not active", "This code is no longer active."), apply(main, inactive))
        assertEquals(listOf("Code used up", "This code has been used the maximum number of times."), apply(main, usedUp))
        // fresh is accepted because 4 is below 5, and it unlocks Useful for this account.
        assertEquals(listOf("Hooray!", "You unlocked the Useful pack!"), apply(main, fresh))
        // One promotional code per account
        assertEquals(listOf("Code already used", "You have already used this code."), apply(main, another))
        // The refused code leaves Circus locked and writes no redeemer record for it.
        assertTrue(AppState.isPackLocked(LessonDataHelper.lessonPackWithKey("Circus")!!))
        assertNull(valueAt("promoCodeRedeemers/${AppState.auth.getId()}/$another"))
        assertFalse(AppState.subscription.isSubscribed)
    }

    @Test
    fun promoCodeGrantsATrialWithAllPacksThenAGiftOfPremium() {
        val main = openMainScreen().get()
        val trial = newCode(mapOf("active" to true, "type" to "LiveChatTrialWithLessonPack", "customPack" to "AllPacks",
            "trialLengthInWeeks" to 2))
        val gift = newCode(mapOf("active" to true, "type" to "GiftPremium", "premiumLengthInMonths" to 3))

        assertEquals(listOf("Hooray!", "You unlocked all lesson packs and 2 weeks of live chat!"), apply(main, trial))
        assertTrue(AppState.database!!.hasUnlockAll())
        assertEquals(SubscriptionType.LiveChatTrial, AppState.subscription.subscriptionType)
        // Only the first ten characters of the expiration date (yyyy-MM-dd) are compared, against
        // today plus two weeks in UTC.
        assertEquals(dateIn(Calendar.WEEK_OF_YEAR, 2), AppState.subscription.expirationDate!!.take(10))

        // A gift is not held back by the code redeemed before, and is entered as typed
        assertEquals(listOf("Hooray!", "You've redeemed a gift of 3 months of Puppr Premium! Happy training 🐶"),
            apply(main, " ${gift.lowercase()} "))
        assertTrue(AppState.subscription.isSubscribed)
        assertEquals(SubscriptionType.AllAccess, AppState.subscription.subscriptionType)
        // The gift's three months are counted from now, compared the same way as the trial's end
        // date.
        assertEquals(dateIn(Calendar.MONTH, 3), AppState.subscription.expirationDate!!.take(10))
        // Kept in the user's database, where the next start reads it
        assertEquals("AllAccess", valueAt("subscribers/${AppState.auth.getId()}/subscriptionType"))
    }

    /** Writes a code's record as the promotion's owner does; returns the code. */
    private fun newCode(record: Map<String, Any>): String {
        // "CODE" plus the first 8 characters of a random UUID in upper case, so each call gives a
        // new code.
        val code = "CODE${UUID.randomUUID().toString().take(8).uppercase()}"
        // The record also stores its own code under "code"; the idle lets the write land before
        // the code is used.
        database.child("promoCodes").child(code).setValue(record + ("code" to code))
        idle()
        return code
    }

    /** Applies the code from the main screen; the title and message reported. */
    private fun apply(main: MainActivity, code: String): List<String> {
        // Goes straight to applyPromo, skipping the dialog, so only the redemption logic and its
        // result dialog are tested.
        AppState.database!!.applyPromo(main, code)
        idle()
        // dropLast(1) removes the result dialog's button label, such as the "OK" seen in the
        // settings test, leaving the title and message.
        return latestDialogTexts().dropLast(1)
    }

    /**
     * Does a single read of the path; the callback stores the value and the idle runs it, so null
     * means the path is empty or the read was cancelled.
     */
    private fun valueAt(path: String): Any? {
        var value: Any? = null
        database.child(path).addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                value = snapshot.value
            }

            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        idle()
        return value
    }

    /**
     * Adds amount units of field to the current time and formats the result as yyyy-MM-dd in UTC,
     * to match the stored expiration date's prefix.
     */
    private fun dateIn(field: Int, amount: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Calendar.getInstance().apply { add(field, amount) }.time)

    /**
     * Searches depth-first in child order and returns the first EditText, or null when the tree
     * has none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
