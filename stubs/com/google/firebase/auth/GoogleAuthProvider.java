// Stand-in for the Firebase Auth SDK, which no registry here serves: makes Google credentials; the account is keyed by the ID token (no network).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    /**
     * The access token is ignored, so a credential made from an access token alone carries a null
     * token here, unlike the SDK, which accepts either token.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, null, idToken);
    }
}
