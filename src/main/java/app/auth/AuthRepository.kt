/*
 * Declares the account operations as calls that report through callbacks instead of return values.
 * Sign-in, sign-up and link calls pass a String to their success callback, while reauthentication,
 * e-mail and password changes, reset mails and sign-out pass nothing. The AuthError handed to a
 * failure callback is also an AuthRepository.Callback, so a caller can show it with
 * handleFailure(context).
 */
package app.auth

import android.content.Context
import app.callbacks.AuthError

/**
 * The user's account: sign-in, sign-up, linking and account changes. Each call reports through
 * onComplete or, on failure, through an AuthError.
 */
interface AuthRepository {
    fun isAnonymous(): Boolean

    /**
     * Any user, guest or linked, is signed in.
     */
    fun isSignedIn(): Boolean

    /**
     * Any signed-in user, guest or not, has an account that credentials are linked to.
     */
    fun isAccountLinked(): Boolean = isSignedIn()

    fun getEmail(): String?
    fun getId(): String?
    fun setId(id: String?)
    fun hasFacebookProvider(): Boolean

    /**
     * The only asynchronous call here with no failure callback; it reports completion alone.
     */
    fun refreshUserId(onComplete: () -> Unit)

    fun signInAnonymously(onComplete: (String) -> Unit, onAccountCreationFailed: (AuthError) -> Unit)
    fun signInWithEmail(email: String, password: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit)
    fun signInWithFacebook(authToken: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit)
    fun createUserWithEmail(email: String, password: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit)
    fun linkEmailAccount(email: String, password: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit)
    fun linkFacebookAccount(authToken: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit)
    fun reauthenticateWithEmail(email: String, password: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit)
    fun updateEmail(email: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit)
    fun updatePassword(password: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit)
    fun sendPasswordResetEmail(email: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit)
    fun signOut(onComplete: () -> Unit, onFailed: (AuthError) -> Unit)

    /**
     * A failure that tells the user about itself.
     */
    interface Callback {
        // AuthError implements this by showing its message as a long toast.
        fun handleFailure(context: Context)
    }
}
