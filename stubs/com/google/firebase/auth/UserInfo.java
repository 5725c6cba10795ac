// Stand-in for the Firebase Auth SDK, which no registry here serves: one sign-in method linked to an account.
package com.google.firebase.auth;

/**
 * Has only getProviderId(); the SDK interface also gives the uid, e-mail, display name and photo.
 */
public interface UserInfo {
    /** "password", "facebook.com" or "google.com". */
    String getProviderId();
}
