/*
 * Checks where the launcher screen routes the app. A first start goes to registration, and a start
 * without Play Services goes nowhere. An e-mail or guest account goes to the main screen with its
 * dogs. A dog found in the "state" preferences entry is moved once under a guest account and the
 * entry is removed. Each test starts from Install.newProcess(), and tests that save first call it
 * again, so the checked start sees only what was persisted.
 */
package com.zenmelin.puppr.activities

import android.content.Context
import android.content.Intent
import app.state.AppState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.zenmelin.puppr.App
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() = Install.newProcess()

    /** Starts the launcher screen and gives the screen it opens. */
    private fun start(): Intent? {
        Robolectric.buildActivity(StartActivity::class.java).setup()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aFirstStartLoadsThePacksCachesTheirImagesAndOpensRegistration() {
        // The checks below depend on the app's own App class, not the plain Application that other
        // tests configure.
        assertTrue(app is App)
        val basics = LessonDataHelper.lessonPackWithKey("Basics")!!
        // Puts three bytes at the Basics pack's image path so the start has an image to cache; the
        // cache then holds a file: URI under the key "Basics".
        FirebaseStorage.getInstance().reference.child(basics.imagePath).putBytes(byteArrayOf(1, 2, 3))
        idle()

        val next = start()

        assertEquals(RegistrationActivity::class.java.name, next!!.component!!.className)
        assertTrue(LessonDataHelper.allValues().isNotEmpty())
        assertTrue((AppState.cache["Basics"] as String).startsWith("file:"))
        assertFalse(AppState.auth.isSignedIn())
    }

    @Test
    fun withoutPlayServicesTheStartGoesNoFurther() {
        // Removing the Play Services package is the only change from a first start, and the result
        // is that no activity is started at all.
        shadowOf(app.packageManager).removePackage("com.google.android.gms")

        assertNull(start())
    }

    @Test
    fun aLinkedAccountGoesStraightToTheMainScreenWithItsDogs() {
        Install.signIn("owner@example.com")
        Install.save(Puppr("Rex", true))

        // The dog was saved in an earlier process, so the main screen can only show it if it was
        // persisted under the account.
        Install.newProcess()
        val next = start()

        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // MainActivity is built from the very intent the launcher started, so whatever extras it
        // carries reach the screen.
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        idle()
        assertEquals(listOf("Rex"), AppState.pupprs.map { it.name })
        assertEquals("Rex", AppState.currentPuppr?.name)
    }

    @Test
    fun aGuestStartedAgainGoesStraightToTheMainScreenWithItsDog() {
        Install.signIn()
        Install.save(Puppr("Scout", true))

        Install.newProcess()
        val next = start()

        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        idle()
        assertEquals(listOf("Scout"), AppState.pupprs.map { it.name })
    }

    @Test
    fun aDogSavedByAnOldVersionComesBackOnceThroughGuestSignIn() {
        // Stores a dog the preferences way, as one JSON string under the "state" key of the
        // "state" preferences file, with no account signed in.
        app.getSharedPreferences("state", Context.MODE_PRIVATE).edit()
            .putString("state", """{"currentPuppr":{"name":"Bella","isMale":false}}""").commit()

        val next = start()

        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // The moved dog needs an account to live under, so the start signs in anonymously.
        assertTrue(AppState.auth.isAnonymous() && AppState.auth.isSignedIn())
        assertEquals(listOf("Bella"), AppState.pupprs.map { it.name })
        assertEquals("Bella", AppState.currentPuppr?.name)
        // The entry is removed after the move, so a later start can't move the same dog again.
        assertFalse(app.getSharedPreferences("state", Context.MODE_PRIVATE).contains("state"))

        // On a second start Bella must appear once, not twice, because she is now read from the
        // guest account only.
        Install.newProcess()
        start()
        assertEquals(listOf("Bella"), AppState.pupprs.map { it.name })
    }

    @Test
    fun anOldStateWithoutADogIsDroppedAndRegistrationOpens() {
        // A stored state with an empty dog list has nothing to move; it is still removed and the
        // user is sent to registration as new.
        app.getSharedPreferences("state", Context.MODE_PRIVATE).edit()
            .putString("state", """{"pupprs":[]}""").commit()

        val next = start()

        assertEquals(RegistrationActivity::class.java.name, next!!.component!!.className)
        assertFalse(app.getSharedPreferences("state", Context.MODE_PRIVATE).contains("state"))
    }

    @Test
    fun aLaterSignInHandsTheNewUsersIdToTheAppState() {
        Install.signIn("first@example.com")
        start()
        val auth = FirebaseAuth.getInstance()
        // Signing out after the start and creating a second user checks that AppState follows
        // sign-ins made after start, not only the user present when it began.
        auth.signOut()

        auth.createUserWithEmailAndPassword("second@example.com", "secret1")
        idle()

        assertEquals(auth.currentUser!!.uid, AppState.auth.getId())
        assertNotNull(AppState.database)
    }
}
