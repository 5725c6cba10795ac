/*
 * Checks the settings screen's rows and what each row does for a signed-in owner, for a guest and
 * for a subscriber, and follows log-out through to the cancelled reminder alarm. The top-level
 * helpers build that state. openMainScreen resets the auth and subscription state that lives for
 * the whole process, runs StartActivity, signs in, saves a dog and opens MainActivity.
 * showSettings moves to the profile page and fires the toolbar's settings action. texts flattens
 * the visible text of a view tree into a list for assertions. Every interaction is followed by
 * idle(), so that work posted by clicks and Firebase callbacks has run before the next check.
 */
package com.zenmelin.puppr.flow.screens

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.state.AppState
import com.facebook.internal.FacebookInitProvider
import com.freshchat.consumer.sdk.ConversationsActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Device
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.activities.RegistrationActivity
import com.zenmelin.puppr.activities.StartActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.iap.Subscription
import com.zenmelin.puppr.iap.ui.IapSubscribeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class SettingsViewTest {

    @Test
    fun settingsScreenFromTheProfileMenu() {
        val main = openSettings().get()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(main.getCurrentFragment() is SettingsFragment)
        assertEquals("Settings", main.toolbarTitle.text.toString())
        // The expected list is in on-screen order because texts walks the children depth-first. It
        // includes the version row's value, so any change to the app version changes this
        // assertion.
        assertEquals(
            listOf("Daily training reminder", "Add a dog", "Clicker tutorial", "Get Premium",
                "Unlock every lesson pack and chat with a dog trainer.", "Account info", "Enter a promo code",
                "Privacy policy", "Terms of service", "Version", "4.2.5 (49)", "Log out"),
            texts(main.getCurrentFragment()!!.requireView()))

        // Each link row must start exactly one ACTION_VIEW intent. startedBrowserUrl takes that
        // intent off the started-activity queue, so the second check sees only the
        // terms-of-service intent.
        tap(main, R.id.privacy_policy)
        assertEquals(app.getString(R.string.settings_privacy_policy_url), startedBrowserUrl())
        tap(main, R.id.terms_of_service)
        assertEquals(app.getString(R.string.settings_tos_url), startedBrowserUrl())

        // Each row replaces settings with its own fragment. onBackPressed has to pop back to
        // SettingsFragment, or the next row id would not be found in the current fragment's view.
        for ((row, screen) in listOf(R.id.account_info to SettingsAccountInfoFragment::class.java,
            R.id.clicker_tutorial to ClickerFragment::class.java, R.id.add_puppr to EditPupprFragment::class.java)) {
            tap(main, row)
            assertEquals(screen, main.getCurrentFragment()!!.javaClass)
            main.onBackPressed()
            idle()
            assertTrue(main.getCurrentFragment() is SettingsFragment)
        }

        // openMainScreen resets AppState.subscription, so this owner has no subscription. For such
        // an owner the live-chat row puts the subscribe view into the main overlay instead of
        // opening the chat.
        tap(main, R.id.livechat_layout)
        assertTrue((main.findViewById<ViewGroup>(R.id.main_overlay)).getChildAt(0) is IapSubscribeView)
    }

    @Test
    fun guestGetsSignUpAndLogInButNoAccountInfoOrLiveChat() {
        val main = openSettings(guest = true).get()
        val shown = texts(main.getCurrentFragment()!!.requireView())
        assertTrue(shown.containsAll(listOf("Sign up to add a dog", "Log in")))
        assertFalse(shown.any { it in listOf("Account info", "Get Premium", "Live chat", "Log out") })

        // For a guest, the add-dog row starts sign-up and passes the current dog along as an
        // extra; here that dog is the Rex saved by openMainScreen.
        tap(main, R.id.add_puppr)
        val signUp = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        assertEquals("Rex", signUp.getParcelableExtra<Puppr>(SignUpActivity.extraKey)!!.name)
        // For a guest the same log_out id is labelled "Log in", and tapping it starts sign-in.
        tap(main, R.id.log_out)
        assertEquals(SignInActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun subscriberOpensTheLiveChat() {
        val main = openMainScreen().get()
        // What the store's server keeps for a subscriber, as the database hands it to the app
        FirebaseDatabase.getInstance().getReference("subscribers").child(AppState.auth.getId()!!)
            .setValue(mapOf("active" to true, "subscriptionType" to "AllAccess", "expirationDate" to "2999-01-01T00:00:00Z"))
        // idle must run before showSettings, so that the database write's callbacks have run
        // before the settings rows are built from the account's state. That is why the row reads
        // "Live chat" and not "Get Premium".
        idle()
        showSettings(main)
        val shown = texts(main.getCurrentFragment()!!.requireView())
        assertTrue(shown.contains("Live chat"))
        assertFalse(shown.contains("Get Premium"))

        tap(main, R.id.livechat_layout)
        assertEquals(ConversationsActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun logOutCancelsTheReminderAndReturnsToRegistration() {
        val main = openSettings().get()
        tap(main, R.id.reminder)
        val alarms = shadowOf(main.getSystemService(AlarmManager::class.java))
        // The alarm is counted here first, so the empty check at the end proves that log-out
        // cancelled it, not that none was ever set.
        assertEquals(1, alarms.scheduledAlarms.size)

        tap(main, R.id.log_out)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(latestDialogTexts().contains("Log out"))
        // Only the positive button completes log-out. It clears the Firebase user and starts
        // registration in a new, cleared task.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    /**
     * Takes the next started intent off the queue, checks that it is a view intent and returns its
     * URL. If nothing was started, nextStartedActivity is null and the action read throws.
     */
    private fun startedBrowserUrl(): String {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }
}

/**
 * Runs every task on the main looper that is due now, so posted UI work and callbacks have
 * happened before the next assertion. Tasks delayed beyond the current time stay queued.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Looks the id up only in the current fragment's view, so views in the activity's toolbar or
 * overlay cannot be tapped through this helper.
 */
internal fun tap(main: MainActivity, id: Int) {
    main.getCurrentFragment()!!.requireView().findViewById<View>(id).performClick()
    idle()
}

/**
 * The main screen of a new account (a guest's when [guest]) with one dog, as the start and the sign-up leave it.
 */
internal fun openMainScreen(guest: Boolean = false): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    Device.installPlayServices(app)
    // Facebook's start asks Play services for the advertising id, a service the registered package doesn't offer
    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
    // A device creates the manifest's providers when the app's process starts; Robolectric leaves that to the test
    Robolectric.setupContentProvider(FacebookInitProvider::class.java, "${app.packageName}.FacebookInitProvider")
    // A fresh install: nobody signed in, no subscription (both stay in the process between tests)
    FirebaseAuth.getInstance().signOut()
    AppState.subscription = Subscription()
    // StartActivity runs first, as on a fresh launch.
    val start = Robolectric.buildActivity(StartActivity::class.java).setup()
    idle()
    // The screen that StartActivity opens is discarded, so later nextStartedActivity checks see
    // only what each test triggers.
    shadowOf(app).nextStartedActivity
    // Both callbacks are empty, so completion is awaited by the idle() that follows, before the
    // dog is saved under the new account. A non-guest gets a random address, because accounts
    // persist in FirebaseAuth between tests and a fixed address would already be taken.
    if (guest) {
        AppState.auth.signInAnonymously({}, {})
    } else {
        AppState.auth.createUserWithEmail("${UUID.randomUUID()}@example.com", "secret1", {}, {})
    }
    idle()
    AppState.savePuppr(Puppr("Rex", true))
    idle()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    // MainActivity is set up before StartActivity is paused and stopped, which is the order a
    // switch between the two activities follows.
    start.pause().stop()
    idle()
    return main
}

/** Opens the settings from the profile tab's settings item, as a person does. */
internal fun showSettings(main: MainActivity) {
    // Page 3 of the main pager is the profile page, whose toolbar carries the settings item.
    main.viewPager.currentItem = 3
    idle()
    main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
    idle()
}

/** The main screen with the settings shown. */
internal fun openSettings(guest: Boolean = false): ActivityController<MainActivity> =
    openMainScreen(guest).also { showSettings(it.get()) }

/**
 * Reads the texts of the most recently shown dialog through its window's decor view; it throws if
 * no dialog has been shown.
 */
internal fun latestDialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

/**
 * Walks the tree depth-first in child order and skips any view that is not shown, together with
 * its whole subtree. A TextView, including a Button or an EditText, adds its text only if that
 * text is not blank. For example, a shown group holding a TextView "Log out" and a hidden TextView
 * gives ["Log out"].
 */
internal fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
