/*
 * Prepares a signed-in account for screen tests. The init installs Play Services, loads the lesson
 * packs, signs out any earlier user, then creates an e-mail user or signs in anonymously, and
 * points AppState.auth at that session. save goes through AppState.savePuppr, and openMain builds
 * MainActivity controllers and keeps them. leaveAndReturn cycles the latest screen, and close
 * destroys all of them and clears the spinner property. The companion's idle, idleUntil and texts
 * are shared with the screen tests.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.auth.FirebaseAuthService
import app.state.AppState
import com.google.firebase.auth.FirebaseAuth
import com.zenmelin.puppr.Device
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.Puppr
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A person with an account in this install (e-mail or guest) and the dogs saved under it, as the start screen leaves
 * them before it opens the main screen. Each test gets a new account, so its dogs and badges are its own.
 */
class DogOwner(guest: Boolean = false) {
    /**
     * Kept in the order opened: leaveAndReturn uses the last one and close destroys them all.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    init {
        val app = RuntimeEnvironment.getApplication()
        Device.installPlayServices(app)
        LessonDataHelper.initLessonPacks(app)
        val auth = FirebaseAuth.getInstance()
        auth.signOut()
        // System.nanoTime() in the address gives each owner a different e-mail.
        if (guest) auth.signInAnonymously() else auth.createUserWithEmailAndPassword("owner${System.nanoTime()}@example.com", "secret1")
        idle()
        // AppState.auth is set only after the sign-in has been idled, so it wraps the new user.
        AppState.auth = FirebaseAuthService(auth)
        // refreshUserId gets an empty callback; the idle after it lets its work finish before the
        // constructor returns.
        AppState.auth.refreshUserId {}
        idle()
    }

    /** Saves the dog as the app saves it and gives it back with its key. */
    fun save(dog: Puppr): Puppr {
        var saved: Puppr? = null
        AppState.savePuppr(dog, { saved = it })
        idle()
        // Throws NullPointerException if the success callback has not run by the end of the idle.
        return saved!!
    }

    /** The main screen, on the given tab (3: Profile). */
    fun openMain(tab: Int = 3): MainActivity {
        // A spinner reports a changed selection after layout, as on a device, not on every setSelection call
        System.setProperty(REAL_SPINNER_SELECTION, "true")
        // The spinner property is set before the activity is built and cleared in close.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers += controller
        // The tab is chosen after setup, and the idle lets the page change settle before the
        // screen is returned.
        controller.get().viewPager.currentItem = tab
        idle()
        return controller.get()
    }

    /** The person leaves the app for the home screen and comes back to it. */
    fun leaveAndReturn() {
        val controller = controllers.last()
        // Pause before stop and start before resume, in the order a device uses, with an idle
        // between the two halves.
        controller.pause().stop()
        idle()
        controller.start().resume()
        idle()
    }

    /** Stops the screens it opened, so that they hear no more events. */
    fun close() {
        // Each screen is paused, stopped and destroyed in turn, then the list is emptied so a
        // later close does nothing.
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
        idle()
        // Cleared last, after the screens are gone, so other tests use the default spinner
        // behaviour.
        System.clearProperty(REAL_SPINNER_SELECTION)
    }

    companion object {
        private const val REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection"

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Idles the main looper until the condition holds, while work on other threads (image loading) comes in. */
        fun idleUntil(condition: () -> Boolean) {
            // Up to 400 rounds with 25 ms sleeps, about 10 seconds of sleeping, before it fails;
            // the condition is checked after each idle, so it returns without sleeping if it
            // already holds.
            repeat(400) {
                idle()
                if (condition()) return
                Thread.sleep(25)
            }
            throw AssertionError("Timed out")
        }

        /** The texts a person sees under the view. */
        fun texts(view: View): List<String> = when {
            // A hidden view adds nothing, children included; blank texts are dropped and the rest
            // come in depth-first child order.
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
