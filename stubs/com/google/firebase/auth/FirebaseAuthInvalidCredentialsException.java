// Stand-in for the Firebase Auth SDK, which no registry here serves: a malformed e-mail (ERROR_INVALID_EMAIL), a wrong password (ERROR_WRONG_PASSWORD) or an empty token (ERROR_INVALID_CREDENTIAL).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
