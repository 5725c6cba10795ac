/*
 * Rebuilds the in-memory state a new app process would have, while keeping the current test's
 * files and preferences. newProcess clears the static Firebase, EventBus and AppState singletons
 * through reflection, then sets them up again. started and signIn attach the account service and
 * idle the main looper until its callbacks have run. Callers must run newProcess first, because
 * started and signIn use FirebaseAuth.getInstance and the AppState fields that newProcess resets.
 */
package com.zenmelin.puppr

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.auth.FirebaseAuthService
import app.state.AppState
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.database.LocalStorage
import com.zenmelin.puppr.iap.Subscription
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's process as a test runs it. Robolectric keeps static objects from one test to the next, while each test has
 * its own install (files, preferences): newProcess() gives the objects a new process would have, over this install's
 * files, as App.onCreate sets them up (Firebase, local state, the database kept in a file).
 */
object Install {
    /**
     * Runs everything queued on the main looper, including Firebase callbacks posted there.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun newProcess() {
        val app = RuntimeEnvironment.getApplication()
        Device.installPlayServices(app)
        // Play services' ad-id service, which the Facebook SDK asks for, has no stand-in here: binding to it fails.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        // The device starts the app's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "${app.packageName}.FacebookInitProvider")
        FirebaseApp.clearInstancesForTest()
        // Clearing before initializing means every getInstance that follows is built on the new
        // default FirebaseApp.
        FirebaseApp.initializeApp(app)
        // With the static instance set to null, the next getInstance builds a new object.
        setStatic(FirebaseAuth::class.java, "instance", null)
        setStatic(FirebaseDatabase::class.java, "instance", null)
        setStatic(FirebaseStorage::class.java, "instance", null)
        setStatic(EventBus::class.java, "defaultInstance", null)
        // These AppState fields are set to null and the cache is emptied, so nothing from the last
        // process is reused.
        for (field in listOf("auth", "restoredPuppr", "_database", "storage")) setStatic(AppState::class.java, field, null)
        AppState.cache.clear()
        AppState.subscription = Subscription()
        AppState.localState = LocalStorage.getState(app)
        // Firebase requires persistence to be enabled before any other use of a database instance.
        // This works only because the instance was just cleared.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        // The lesson packs load last, after local state and the database are in place.
        LessonDataHelper.initLessonPacks(app)
    }

    /** The account service as the start screen leaves it: over the signed-in user, if any, with the user's database open. */
    fun started() {
        AppState.auth = FirebaseAuthService(FirebaseAuth.getInstance())
        // The callback does nothing. idle() waits until the user id refresh and any database
        // opening have run.
        AppState.auth.refreshUserId {}
        idle()
    }

    /** Signs in (a guest without an e-mail) as the sign-in screens do, then as started(). */
    fun signIn(email: String? = null, password: String = "secret1") {
        val auth = FirebaseAuth.getInstance()
        // Both calls return Firebase tasks. idle() lets them finish before started() reads the
        // signed-in user.
        if (email == null) auth.signInAnonymously() else auth.createUserWithEmailAndPassword(email, password)
        idle()
        started()
    }

    /** Saves the dog as the app saves it and gives it back with its key. */
    fun save(dog: Puppr): Puppr {
        var saved: Puppr? = null
        // The callback receives the saved dog with its key. The !! below fails the test if the
        // save never reported back.
        AppState.savePuppr(dog, { saved = it })
        idle()
        return saved!!
    }

    /** The texts a person sees under the view. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The null receiver means this only works on static fields.
     */
    private fun setStatic(type: Class<*>, name: String, value: Any?) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}
