/*
 * Implements the Auth interface on top of FirebaseAuth. Each operation becomes a Firebase task
 * whose completion listener reports the outcome through the caller's onComplete and onFailed
 * callbacks. The login, loginWith and createAnonymous methods sign a user in and make that user
 * current. The associate, change and reauthenticate methods act on firebaseAuth.currentUser and do
 * nothing when it is null. Successes mostly report the user's uid, and most failures are mapped to
 * a FailureReason through toReason. createAccount chooses between linking and creating based on
 * isAuthenticated, so an existing session, for example an anonymous one, keeps its uid.
 */
package com.zenmelin.puppr.auth

import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.GoogleAuthProvider

/**
 * Holds no state of its own: every query reads firebaseAuth.currentUser at call time, so results
 * follow the most recent sign-in or sign-out.
 */
class FirebasePupprAuth(val firebaseAuth: FirebaseAuth) : Auth {

    override fun associateWithEmail(email: String, password: String,
                                    onComplete: (String) -> Unit,
                                    onFailed: (FailureReason) -> Unit) {

        val user = firebaseAuth.currentUser

        // Linking attaches the email/password credential to the current user, so the uid reported
        // on success is that same user's uid. With no signed-in user the ?. chain stops and
        // neither callback fires; the same holds for the other associate, change and
        // reauthenticate methods.
        user?.linkWithCredential(EmailAuthProvider.getCredential(email, password))
            ?.addOnCompleteListener {
                if (it.isSuccessful) {
                    onComplete(it.result.user.uid)
                } else {
                    onFailed(it.toReason())
                }
            }
    }

    override fun associateWithFacebook(authToken: String,
                                       onComplete: (String) -> Unit,
                                       onFailed: (FailureReason) -> Unit) {

        val user = firebaseAuth.currentUser

        user?.linkWithCredential(FacebookAuthProvider.getCredential(authToken))
            ?.addOnCompleteListener {
                if (it.isSuccessful) {
                    onComplete(it.result.user.uid)
                } else {
                    onFailed(it.toReason())
                }
            }
    }

    override fun associateWithGoogle(authToken: String,
                                     onComplete: () -> Unit,
                                     onFailed: (FailureReason) -> Unit) {

        val user = firebaseAuth.currentUser

        // The null second argument builds the Google credential from the ID token alone. Unlike
        // the other associate methods, success here reports no uid.
        user?.linkWithCredential(GoogleAuthProvider.getCredential(authToken, null))
            ?.addOnCompleteListener {
                if (it.isSuccessful) {
                    onComplete()
                } else {
                    onFailed(it.toReason())
                }
            }
    }

    override fun changeEmail(email: String,
                             onComplete: () -> Unit,
                             onFailed: (FailureReason) -> Unit) {

        val user = firebaseAuth.currentUser
        // Firebase can refuse an email change with FirebaseAuthRecentLoginRequiredException when
        // the last sign-in is too old. The caller sees that only as the FailureReason produced by
        // toReason, and reauthenticate is the method that refreshes the sign-in.
        user?.updateEmail(email)
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onComplete()
                } else {
                    onFailed(task.toReason())
                    val exception = task.exception
                    exception is FirebaseAuthRecentLoginRequiredException
                }
            }
    }

    override fun changePassword(password: String,
                                onComplete: () -> Unit,
                                onFailed: (FailureReason) -> Unit) {

        val user = firebaseAuth.currentUser
        // Password updates go through the same recent-login check as changeEmail, so a stale
        // session reaches onFailed.
        user?.updatePassword(password)
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onComplete()
                } else {
                    onFailed(task.toReason())
                }
            }
    }

    override fun createAccount(email: String, password: String,
                               onComplete: (String) -> Unit,
                               onFailed: (FailureReason) -> Unit) {

        // An already authenticated user, for example an anonymous one, is upgraded by linking so
        // its uid and data carry over. Otherwise a brand-new email/password user is created and
        // signed in.
        if (isAuthenticated()) {
            associateWithEmail(email, password, onComplete, onFailed)
        } else {
            firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        onComplete(task.result.user.uid)
                    } else {
                        onFailed(task.toReason())
                    }
                }
        }
    }

    override fun createAnonymous(onComplete: (String) -> Unit,
                                 onAccountCreationFailed: (FailureReason) -> Unit) {

        // On success the anonymous user becomes current, so a later createAccount call takes the
        // linking path instead of creating a separate account.
        firebaseAuth.signInAnonymously()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onComplete(task.result.user.uid)
                } else {
                    onAccountCreationFailed(task.toReason())
                }
            }

    }

    override fun forgotPassword(email: String,
                                onComplete: () -> Unit,
                                onFailed: (FailureReason) -> Unit) {

        firebaseAuth.sendPasswordResetEmail(email)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onComplete()
                } else {
                    // Every failure is reported as UNKNOWN, whatever exception the task holds.
                    onFailed(FailureReason.UNKNOWN)
                }
            }
    }

    override fun getEmail(): String? = firebaseAuth.currentUser?.email

    override fun getId(): String? = firebaseAuth.currentUser?.uid

    /**
     * With no current user this returns true, so a signed-out state counts as anonymous. For
     * example, after logout isAnonymous() is true and getId() is null.
     */
    override fun isAnonymous(): Boolean = firebaseAuth.currentUser?.isAnonymous ?: true

    /**
     * Delegates to the Auth interface's default implementation.
     */
    override fun isAuthenticated(): Boolean = super.isAuthenticated()

    override fun isFacebookConnected(): Boolean {
        val providers = firebaseAuth.currentUser?.providerData
        // Looks for a linked provider entry with the Facebook provider id. A null user returns
        // false, and so does a user whose entries are only email or Google.
        return providers != null && providers.filter { it.providerId == "facebook.com" }.isNotEmpty()
    }

    override fun login(email: String, password: String,
                       onComplete: (String) -> Unit,
                       onFailed: (FailureReason) -> Unit) {

        firebaseAuth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onComplete(task.result.user.uid)
                } else {
                    onFailed(task.toReason())
                }
            }

    }

    override fun loginWithFacebook(authToken: String,
                                   onComplete: (String) -> Unit,
                                   onFailed: (FailureReason) -> Unit) {

        val credential = FacebookAuthProvider.getCredential(authToken)
        // Signing in with the credential switches the current user rather than linking, so the
        // reported uid can differ from an earlier anonymous one.
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onComplete(task.result.user.uid)
                } else {
                    onFailed(task.toReason())
                }
            }
    }

    override fun loginWithGoogle(authToken: String,
                                 onComplete: (String) -> Unit,
                                 onFailed: (FailureReason) -> Unit) {

        val credential = GoogleAuthProvider.getCredential(authToken, null)
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onComplete(task.result.user.uid)
                } else {
                    onFailed(task.toReason())
                }
            }
    }

    override fun logout(onComplete: () -> Unit,
                        onFailed: (FailureReason) -> Unit) {

        // signOut returns without a task, so onComplete runs at once on the calling thread and
        // onFailed is not used.
        firebaseAuth.signOut()
        onComplete()
    }

    override fun reauthenticate(email: String, password: String,
                                onComplete: () -> Unit,
                                onFailed: (FailureReason) -> Unit) {

        val user = firebaseAuth.currentUser
        // Refreshes the current user's sign-in with an email/password credential, which lets later
        // changeEmail or changePassword calls pass Firebase's recent-login check.
        user?.reauthenticate(EmailAuthProvider.getCredential(email, password))
            ?.addOnCompleteListener {
                if (it.isSuccessful) {
                    onComplete()
                } else {
                    onFailed(it.toReason())
                }
            }
    }
}
