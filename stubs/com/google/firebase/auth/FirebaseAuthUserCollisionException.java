// Stand-in for the Firebase Auth SDK, which no registry here serves: the e-mail (ERROR_EMAIL_ALREADY_IN_USE) or token (ERROR_CREDENTIAL_ALREADY_IN_USE) belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
