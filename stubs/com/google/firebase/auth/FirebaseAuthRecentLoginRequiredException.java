// Stand-in for the Firebase Auth SDK, which no registry here serves: changing e-mail or password more than 5 minutes after the last sign-in (ERROR_REQUIRES_RECENT_LOGIN).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
