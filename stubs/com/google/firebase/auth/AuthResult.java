// Stand-in for the Firebase Auth SDK, which no registry here serves: the result of a sign-in, sign-up or link.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
