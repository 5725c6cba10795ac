// Stand-in for the Firebase Auth SDK, which no registry here serves: a mail that could not be sent (the stand-in sends none, so never thrown).
package com.google.firebase.auth;

public class FirebaseAuthEmailException extends FirebaseAuthException {
    public FirebaseAuthEmailException(String errorCode, String message) {
        super(errorCode, message);
    }
}
