// Stand-in for the Firebase Auth SDK, which no registry here serves: an e-mail + password, or a Facebook or Google token, to sign in, link or re-authenticate with.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String email;
    final String password;
    final String token;

    AuthCredential(String provider, String email, String password, String token) {
        this.provider = provider;
        this.email = email;
        this.password = password;
        this.token = token;
    }
}
