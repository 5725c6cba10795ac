/*
 * Drives the account service held in AppState through every failing sign-in, sign-up and
 * password-change case, and checks that each failure reaches the caller's failure callback as the
 * matching AuthError. A helper wraps each call, idles the main looper, and turns the callback
 * outcome into one value. The second half backdates the stored sign-in time, then calls
 * Install.newProcess and Install.started, so that a password change is refused until the user
 * reauthenticates.
 */
package app.auth

import android.content.Context
import app.callbacks.AuthError
import app.state.AppState
import com.google.firebase.auth.FirebaseAuth
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseAuthServiceTest {
    /** Runs an account call and gives the reason it failed with, or null when it went through. */
    private fun failure(call: (onComplete: () -> Unit, onFailed: (AuthError) -> Unit) -> Unit): AuthError? {
        // Starts at UNKNOWN rather than null, so a call that never invokes either callback counts
        // as a failure and not as a success.
        var result: AuthError? = AuthError.UNKNOWN
        call({ result = null }, { result = it })
        // Idling runs callbacks posted to the main looper before result is read.
        idle()
        return result
    }

    @Test
    fun eachFailureIsReportedWithItsReason() {
        Install.newProcess()
        // The account is set up through Install.signIn and then signed out, so the checks below
        // face an existing account with nobody signed in. Its password is the secret1 that the
        // later successful sign-in uses.
        Install.signIn("owner@example.com")
        FirebaseAuth.getInstance().signOut()
        idle()
        val auth = AppState.auth

        assertEquals(AuthError.WRONG_PASSWORD, failure { ok, failed -> auth.signInWithEmail("owner@example.com", "wrong1", { ok() }, failed) })
        assertEquals(AuthError.NO_ACCOUNT, failure { ok, failed -> auth.signInWithEmail("nobody@example.com", "secret1", { ok() }, failed) })
        assertEquals(AuthError.EMAIL_ALREADY_IN_USE, failure { ok, failed -> auth.createUserWithEmail("owner@example.com", "secret1", { ok() }, failed) })
        // Five characters is refused as weak, one short of the six that InputValidatorTest
        // accepts.
        assertEquals(AuthError.WEAK_PASSWORD, failure { ok, failed -> auth.createUserWithEmail("new@example.com", "12345", { ok() }, failed) })
        assertEquals(AuthError.INVALID_EMAIL, failure { ok, failed -> auth.createUserWithEmail("new", "secret1", { ok() }, failed) })
        assertEquals(null, failure { ok, failed -> auth.signInWithEmail("owner@example.com", "secret1", { ok() }, failed) })

        // The last sign-in long ago, as the account service keeps it: a change now needs a new sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase-auth", Context.MODE_PRIVATE).edit()
            .putLong("signedInAt", 0).commit()
        // The backdated value is committed before Install.newProcess, and AppState.auth is read
        // again below instead of reusing auth.
        Install.newProcess()
        Install.started()
        // The order matters: the update is refused, a wrong password is still WRONG_PASSWORD, a
        // correct reauthentication succeeds, and only then does the same update go through.
        assertEquals(AuthError.REAUTH_IS_REQUIRED, failure { ok, failed -> AppState.auth.updatePassword("newsecret", ok, failed) })
        assertEquals(AuthError.WRONG_PASSWORD, failure { ok, failed -> AppState.auth.reauthenticateWithEmail("owner@example.com", "wrong1", ok, failed) })
        assertEquals(null, failure { ok, failed -> AppState.auth.reauthenticateWithEmail("owner@example.com", "secret1", ok, failed) })
        assertEquals(null, failure { ok, failed -> AppState.auth.updatePassword("newsecret", ok, failed) })
    }
}
