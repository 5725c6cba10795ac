/*
 * Turns the exception held by a finished Firebase auth Task into an app-level failure reason. The
 * when branches are tested top to bottom, so a subclass must come before any parent class it
 * extends.
 */
package com.zenmelin.puppr.auth

import app.callbacks.AuthError as FailureReason
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException

/**
 * A task with no exception, such as a successful one, has a null exception and falls through to
 * UNKNOWN.
 */
internal fun Task<*>.toReason(): FailureReason =
    when (exception) {
        is FirebaseAuthInvalidUserException -> {
            // The explicit cast is needed because exception is a getter-backed property, which
            // Kotlin will not smart-cast. Invalid and expired tokens both become TOKEN_ERROR, and
            // missing and disabled users both become NO_ACCOUNT.
            when ((exception as FirebaseAuthInvalidUserException).errorCode) {
                "ERROR_INVALID_USER_TOKEN" ->
                    FailureReason.TOKEN_ERROR
                "ERROR_USER_TOKEN_EXPIRED" ->
                    FailureReason.TOKEN_ERROR
                "ERROR_USER_NOT_FOUND" ->
                    FailureReason.NO_ACCOUNT
                "ERROR_USER_DISABLED" ->
                    FailureReason.NO_ACCOUNT
                else ->
                    FailureReason.UNKNOWN
            }
        }
        is FirebaseAuthUserCollisionException -> {
            FailureReason.EMAIL_ALREADY_IN_USE
        }
        is FirebaseAuthWeakPasswordException -> {
            // FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException,
            // so this branch must stay above the credentials branch or it becomes unreachable.
            FailureReason.WEAK_PASSWORD
        }
        is FirebaseAuthEmailException -> {
            FailureReason.INVALID_EMAIL
        }
        is FirebaseAuthInvalidCredentialsException -> {
            when ((exception as FirebaseAuthInvalidCredentialsException).errorCode) {
                "ERROR_INVALID_EMAIL" -> {
                    FailureReason.INVALID_EMAIL
                }
                else -> {
                    // Any other credentials error code ends up here, so not only a wrong password
                    // is reported as WRONG_PASSWORD.
                    FailureReason.WRONG_PASSWORD
                }
            }
        }
        is FirebaseAuthRecentLoginRequiredException -> {
            FailureReason.REAUTH_IS_REQUIRED
        }
        else -> FailureReason.UNKNOWN
    }
