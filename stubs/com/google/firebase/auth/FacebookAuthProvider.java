// Stand-in for the Firebase Auth SDK, which no registry here serves: makes Facebook credentials; the account is keyed by the token (no network).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, null, accessToken);
    }
}
