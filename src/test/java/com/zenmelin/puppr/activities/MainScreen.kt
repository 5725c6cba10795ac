/*
 * Drives activities through Robolectric controllers the way a device would. Activities are started
 * in a stack, with the one beneath paused and then stopped. The top one can be left, brought back,
 * turned, restarted in a new process, or restored from saved state. controllers holds every
 * controller in start order, and stopped holds those already stopped, so close() can end each one
 * exactly once, from the top down. init and dropProcessMemory reset the Firebase singletons,
 * AppState's subscription and local state, and the loaded lesson packs. The companion's extension
 * functions read and act on MainActivity's toolbar, menu and current list.
 */
package com.zenmelin.puppr.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.state.AppState
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.zenmelin.puppr.Device
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.database.LocalStorage
import com.zenmelin.puppr.iap.Subscription
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Brings a person to the main screen as the app does it: an account signed up on this device, the launcher
 * (StartActivity) routing to MainActivity, a dog saved for the account. Tests of the main screen and the
 * lessons share it.
 */
class MainScreen {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * In start order, so last() is always the activity on top.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Controllers in this set are not paused or stopped again.
     */
    private val stopped = mutableSetOf<ActivityController<*>>()

    init {
        // Tests share one JVM: what a process keeps in memory (the Firebase stand-ins, AppState, the packs)
        // starts as on a fresh install, then as App.onCreate sets it up.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        dropProcessMemory()
        Device.installPlayServices(app)
    }

    /** Signs up with e-mail, lets the launcher route to the main screen and saves a dog; returns that route. */
    fun signedInWithDog(): Intent {
        // Idling lets the sign-up task finish, so the launcher sees a signed-in user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1")
        idle()
        val intent = launch()
        // The dog is saved after the launcher has routed. The main screen opens only when the
        // caller opens the returned intent.
        AppState.savePuppr(Puppr("Loki", true))
        idle()
        return intent
    }

    /** Starts the launcher activity and returns the activity it opens. */
    fun launch(): Intent {
        start(StartActivity::class.java, Intent(app, StartActivity::class.java))
        // The !! fails the test if the launcher started no activity.
        return shadowOf(app).nextStartedActivity!!
    }

    fun open(intent: Intent): MainActivity = start(MainActivity::class.java, intent)

    /** Signed in with a dog, on the main screen. */
    fun main(): MainActivity = open(signedInWithDog())

    private fun <T : android.app.Activity> start(type: Class<T>, intent: Intent): T {
        // As on a device, the screen under the new one pauses, and stops once the new one is shown
        val under = controllers.lastOrNull()?.takeIf { it !in stopped && !it.get().isDestroyed }?.pause()
        // setup() creates, starts and resumes the new activity. Only then is the one beneath
        // stopped, as on a device.
        val controller = Robolectric.buildActivity(type, intent).setup()
        under?.let { it.stop(); stopped += it }
        controllers += controller
        idle()
        return controller.get()
    }

    /** The process ends (its activities go, nothing in memory is kept) and the person opens the app again. */
    fun restart(): MainActivity {
        // Every activity ends and process memory is dropped. The app is then opened again through
        // the launcher.
        close()
        dropProcessMemory()
        return open(launch())
    }

    /**
     * The system ends the process while the main screen is in the background and later restores that screen
     * from its saved state, without the launcher.
     */
    fun restoreInNewProcess(): MainActivity {
        @Suppress("UNCHECKED_CAST")
        val controller = controllers.last { it.get() is MainActivity } as ActivityController<MainActivity>
        val state = android.os.Bundle()
        // The state is saved into the bundle before stop and destroy, as the system does before it
        // ends a process.
        controller.pause().saveInstanceState(state).stop().destroy()
        close()
        dropProcessMemory()
        // dropProcessMemory does not touch AppState's auth and database. Clearing them here means
        // the restored screen must rebuild them without StartActivity.
        for (name in listOf("auth", "_database")) {
            AppState::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // The saved bundle goes in as the saved instance state, together with the intent the
        // screen was first opened with.
        val restored = Robolectric.buildActivity(MainActivity::class.java, controller.get().intent).setup(state)
        controllers += restored
        idle()
        return restored.get()
    }

    /** The person turns the device: the screen on top is created again from its saved state. */
    fun turn(): MainActivity {
        @Suppress("UNCHECKED_CAST")
        val controller = controllers.last() as ActivityController<MainActivity>
        // recreate() saves and restores the activity inside the same controller, so get() then
        // returns the new instance.
        controller.recreate()
        idle()
        return controller.get()
    }

    /** The person leaves the app (home button): the screen on top goes out of sight. */
    fun leave() {
        // Pauses and stops the top activity and marks it stopped, so start() and close() do not
        // stop it a second time.
        controllers.last().pause().stop()
        stopped += controllers.last()
        idle()
    }

    /** ... and comes back to it. */
    fun comeBack() {
        // Restarts and resumes the top activity, and takes it off the stopped set.
        controllers.last().restart().resume()
        stopped -= controllers.last()
        idle()
    }

    /** Ends every activity still open, so none of them hears events in a later test. */
    fun close() {
        controllers.reversed().forEach {
            // Destroyed activities are skipped. Stopped ones are destroyed directly. The rest are
            // paused and stopped first, so each goes through the lifecycle in order.
            if (!it.get().isDestroyed) (if (it in stopped) it else it.pause().stop()).destroy()
        }
        controllers.clear()
        stopped.clear()
        idle()
    }

    private fun dropProcessMemory() {
        for (type in listOf(FirebaseDatabase::class.java, FirebaseAuth::class.java, FirebaseStorage::class.java)) {
            // With the static instance set to null, the next getInstance builds new Firebase
            // objects.
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // Setting this to null makes the lesson packs load again, as they would in a new process.
        LessonDataHelper.lessonPacks = null
        AppState.subscription = Subscription()
        // What App.onCreate does for these
        AppState.localState = LocalStorage.getState(app)
        // Persistence must be enabled before any other use of the new database instance.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** The texts a person sees under the view, in order. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /**
         * findItem gives null for an id that is not in the toolbar menu, so reading it fails.
         */
        fun MainActivity.menuItemShown(id: Int) = (getToolbar() as Toolbar).menu.findItem(id).isVisible

        fun MainActivity.tapMenuItem(id: Int) {
            (getToolbar() as Toolbar).menu.performIdentifierAction(id, 0)
            idle()
        }

        /** Every row of the list on the current screen, laid out at once (as a person scrolling would see them). */
        fun MainActivity.rows(): List<View> {
            val list = getCurrentFragment()!!.requireView().findViewById<RecyclerView>(com.zenmelin.dogtrainer.R.id.recycler)
            // Measured and laid out at exactly 100000 pixels tall, the RecyclerView attaches every
            // row at once instead of only those that fit the screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.top + 100_000)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }

        /** Opens the pack (home tab) or lesson (a pack's list) of that title. */
        fun MainActivity.open(title: String) {
            // The first row whose text equals the title. Its image, not the row itself, takes the
            // click.
            val row = rows().first { it.findViewById<TextView>(com.zenmelin.dogtrainer.R.id.text).text.toString() == title }
            row.findViewById<View>(com.zenmelin.dogtrainer.R.id.image).performClick()
            idle()
        }

        fun MainActivity.backButtonShown() =
            findViewById<View>(com.zenmelin.dogtrainer.R.id.toolbar_back).visibility == View.VISIBLE
    }
}
