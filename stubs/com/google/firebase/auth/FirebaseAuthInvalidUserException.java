// Stand-in for the Firebase Auth SDK, which no registry here serves: no account has the e-mail (ERROR_USER_NOT_FOUND), or re-auth named another account (ERROR_USER_MISMATCH).
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
