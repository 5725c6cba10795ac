/*
 * Implements AuthRepository on top of FirebaseAuth, turning each asynchronous Firebase Task into a
 * call of the caller's success or failure lambda. Operations that need a signed-in user read
 * firebaseAuth.currentUser on every call. Sign-in, account creation and linking then load the
 * profile through FirebaseUserUtils and refresh the cached id via AppState.auth before reporting
 * success with an id string. The only state held here is userId: refreshUserId sets it first to
 * the Firebase uid and then to the value loadProfile yields. Failures are mapped to AuthError
 * through the toAuthError extension on the task.
 */
package app.auth

import app.callbacks.AuthError
import app.state.AppState
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.zenmelin.puppr.auth.toReason as toAuthError

class FirebaseAuthService(private val firebaseAuth: FirebaseAuth) : AuthRepository {
    private var userId: String? = null

    /**
     * With no current user this reports true, so a signed-out state counts as anonymous.
     */
    override fun isAnonymous() = firebaseAuth.currentUser?.isAnonymous ?: true

    override fun isSignedIn() = firebaseAuth.currentUser != null

    override fun updatePassword(password: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit) {
        // When nobody is signed in, the method returns at once and neither onComplete nor onFailed
        // is called; updateEmail, linkEmailAccount, linkFacebookAccount and
        // reauthenticateWithEmail follow the same rule.
        val user = firebaseAuth.currentUser ?: return

        user.updatePassword(password)
                .addOnCompleteListener { onUpdatePasswordComplete(onComplete, onFailed, it) }
    }

    override fun signOut(onComplete: () -> Unit, onFailed: (AuthError) -> Unit) {
        // Sign-out is treated as synchronous, so onComplete runs right after it and onFailed is
        // never used; userId keeps its old value until refreshUserId or setId changes it.
        firebaseAuth.signOut()
        onComplete()
    }

    override fun linkEmailAccount(email: String, password: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit) {
        val user = firebaseAuth.currentUser ?: return

        val credential = EmailAuthProvider.getCredential(email, password)

        user.linkWithCredential(credential)
                .addOnCompleteListener { onLinkEmailComplete(onFailed, onComplete, it) }
    }

    override fun signInAnonymously(onComplete: (String) -> Unit, onAccountCreationFailed: (AuthError) -> Unit) {
        firebaseAuth.signInAnonymously().addOnCompleteListener { onAnonymousSignInComplete(onAccountCreationFailed, onComplete, it) }
    }

    override fun reauthenticateWithEmail(email: String, password: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit) {
        val user = firebaseAuth.currentUser ?: return

        val credential = EmailAuthProvider.getCredential(email, password)

        user.reauthenticate(credential)
            .addOnCompleteListener { onReauthComplete(onComplete, onFailed, it) }
    }

    override fun getEmail(): String? = firebaseAuth.currentUser?.email

    /**
     * This is null until refreshUserId or setId has run, and null again after refreshUserId runs with
     * no current user.
     */
    override fun getId() = userId

    override fun setId(id: String?) {
        userId = id
    }

    override fun signInWithEmail(email: String, password: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit) {
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener { onEmailSignInComplete(onFailed, onComplete, it) }
    }

    override fun updateEmail(email: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit) {
        val user = firebaseAuth.currentUser ?: return

        user.updateEmail(email)
                .addOnCompleteListener { onUpdateEmailComplete(onComplete, onFailed, it) }
    }

    override fun signInWithFacebook(authToken: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit) {
        firebaseAuth.signInWithCredential(FacebookAuthProvider.getCredential(authToken))
            .addOnCompleteListener { onFacebookSignInComplete(onFailed, onComplete, it) }
    }

    /**
     * True only if one of the current user's linked providers carries Facebook's provider id;
     * false when there is no user or no provider data.
     */
    override fun hasFacebookProvider(): Boolean
        = firebaseAuth.currentUser?.providerData?.any { it.providerId == FacebookAuthProvider.PROVIDER_ID } ?: false

    override fun createUserWithEmail(email: String, password: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit) {
        // When isAccountLinked() is true, the email credential goes to the current user through
        // linkEmailAccount instead of a separate account being created.
        if (isAccountLinked()) return linkEmailAccount(email, password, onComplete, onFailed)

        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener { onCreateUserComplete(onFailed, onComplete, it) }
    }

    override fun linkFacebookAccount(authToken: String, onComplete: (String) -> Unit, onFailed: (AuthError) -> Unit) {
        val user = firebaseAuth.currentUser ?: return

        val credential = FacebookAuthProvider.getCredential(authToken)

        user.linkWithCredential(credential).addOnCompleteListener { onLinkFacebookComplete(onFailed, onComplete, it) }
    }

    override fun sendPasswordResetEmail(email: String, onComplete: () -> Unit, onFailed: (AuthError) -> Unit) {
        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener { onResetEmailComplete(onComplete, onFailed, it) }
    }

    override fun refreshUserId(onComplete: () -> Unit) {
        try {
            // The Firebase uid is used until the profile id has been loaded
            userId = firebaseAuth.currentUser?.uid

            // If a user exists, loadProfile replaces userId with the value it yields, and only
            // then are onComplete and AppState.onAuthChanged called; with no user, userId stays
            // null and onComplete runs without the auth-change notification.
            firebaseAuth.currentUser?.let {
                FirebaseUserUtils.loadProfile(it) {
                    userId = it

                    onComplete()
                    AppState.onAuthChanged()
                }
            } ?: onComplete()
        } catch (e: Exception){
            onComplete()
            AppState.onAuthChanged()
        }
    }


    /**
     * Same pattern as every success path that yields a user: load the profile, refresh the id,
     * then pass onComplete the value loadProfile gave its callback (the inner it), since
     * refreshUserId's own callback takes no argument. If the task succeeds but has no result or no
     * user, neither callback runs.
     */
    private fun onAnonymousSignInComplete(onAccountCreationFailed: (AuthError) -> Unit, onComplete: (String) -> Unit, task: Task<AuthResult>) {
        if (task.isSuccessful) {
            task.result?.user?.let { user ->
                FirebaseUserUtils.loadProfile(user) {
                    AppState.auth.refreshUserId { onComplete(it) }
                }
            }
        } else onAccountCreationFailed(task.toAuthError())
    }

    private fun onResetEmailComplete(onComplete: () -> Unit, onFailed: (AuthError) -> Unit, task: Task<Void>) {
        if (task.isSuccessful) {
            onComplete()
        } else {
            // The task's exception is not mapped here, so every reset failure reaches the caller
            // as AuthError.UNKNOWN.
            onFailed(AuthError.UNKNOWN)
        }
    }

    private fun onCreateUserComplete(onFailed: (AuthError) -> Unit, onComplete: (String) -> Unit, task: Task<AuthResult>) {
        if (task.isSuccessful) {
            task.result?.user?.let { user ->
                FirebaseUserUtils.loadProfile(user) {
                    AppState.auth.refreshUserId { onComplete(it) }
                }
            }
        } else {
            onFailed(task.toAuthError())
        }
    }

    private fun onEmailSignInComplete(onFailed: (AuthError) -> Unit, onComplete: (String) -> Unit, task: Task<AuthResult>) {
        if (task.isSuccessful) {
            task.result?.user?.let { user ->
                FirebaseUserUtils.loadProfile(user) {
                    AppState.auth.refreshUserId { onComplete(it) }
                }
            }
        } else onFailed(task.toAuthError())
    }

    private fun onFacebookSignInComplete(onFailed: (AuthError) -> Unit, onComplete: (String) -> Unit, task: Task<AuthResult>) {
        if (task.isSuccessful) {
            task.result?.user?.let { user ->
                FirebaseUserUtils.loadProfile(user) {
                    AppState.auth.refreshUserId { onComplete(it) }
                }
            }
        } else onFailed(task.toAuthError())
    }

    private fun onLinkFacebookComplete(onFailed: (AuthError) -> Unit, onComplete: (String) -> Unit, task: Task<AuthResult>) {
        if (task.isSuccessful) {
            task.result?.user?.let { user ->
                FirebaseUserUtils.loadProfile(user) {
                    AppState.auth.refreshUserId { onComplete(it) }
                }
            }
        } else {
            onFailed(task.toAuthError())
        }
    }

    private fun onUpdateEmailComplete(onComplete: () -> Unit, onFailed: (AuthError) -> Unit, task: Task<Void>) {
        if (task.isSuccessful) {
            onComplete()
        } else {
            onFailed(task.toAuthError())
            val requiresLogout = task.exception is FirebaseAuthRecentLoginRequiredException
        }
    }

    /**
     * Success and failure pass straight through; unlike the sign-in handlers, no profile load or
     * id refresh follows.
     */
    private fun onReauthComplete(onComplete: () -> Unit, onFailed: (AuthError) -> Unit, task: Task<Void>) {
        if (task.isSuccessful) {
            onComplete()
        } else {
            onFailed(task.toAuthError())
        }
    }

    private fun onUpdatePasswordComplete(onComplete: () -> Unit, onFailed: (AuthError) -> Unit, task: Task<Void>) {
        if (task.isSuccessful) {
            onComplete()
        } else {
            onFailed(task.toAuthError())
        }
    }

    /**
     * Linking keeps the same Firebase user. The profile is still reloaded and the id refreshed, as
     * after a fresh sign-in, before onComplete receives the id.
     */
    private fun onLinkEmailComplete(onFailed: (AuthError) -> Unit, onComplete: (String) -> Unit, task: Task<AuthResult>) {
        if (task.isSuccessful) {
            task.result?.user?.let { user ->
                FirebaseUserUtils.loadProfile(user) {
                    AppState.auth.refreshUserId { onComplete(it) }
                }
            }
        } else {
            onFailed(task.toAuthError())
        }
    }
}
