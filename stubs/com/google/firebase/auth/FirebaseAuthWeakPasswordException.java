// Stand-in for the Firebase Auth SDK, which no registry here serves: a password shorter than 6 characters (ERROR_WEAK_PASSWORD).
package com.google.firebase.auth;

/**
 * Has no getReason(), unlike the SDK class, which tells why the password was refused.
 */
public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    public FirebaseAuthWeakPasswordException(String errorCode, String message) {
        super(errorCode, message);
    }
}
