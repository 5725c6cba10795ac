// Stand-in for the Firebase Auth SDK, which no registry here serves: an account of this install; anonymous until a credential is linked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final FirebaseAuth auth;
    final String uid;
    String email;
    String passwordHash;
    String facebookToken;
    String googleToken;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String passwordHash, String facebookToken, String googleToken) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.passwordHash = passwordHash;
        this.facebookToken = facebookToken;
        this.googleToken = googleToken;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return getProviderData().isEmpty();
    }

    /**
     * Lists only the linked sign-ins, so an anonymous account gives an empty list; the SDK's list
     * also holds an entry with the provider id "firebase" for the account itself.
     */
    public List<UserInfo> getProviderData() {
        List<UserInfo> providers = new ArrayList<>();
        if (passwordHash != null) providers.add(() -> EmailAuthProvider.PROVIDER_ID);
        if (facebookToken != null) providers.add(() -> FacebookAuthProvider.PROVIDER_ID);
        if (googleToken != null) providers.add(() -> GoogleAuthProvider.PROVIDER_ID);
        return providers;
    }

    public Task<Void> updateEmail(String newEmail) {
        return Tasks.call(() -> {
            auth.checkNewEmail(newEmail, this);
            auth.checkRecentLogin();
            email = newEmail;
            auth.save();
            return null;
        });
    }

    public Task<Void> updatePassword(String password) {
        return Tasks.call(() -> {
            auth.checkNewPassword(password);
            auth.checkRecentLogin();
            passwordHash = FirebaseAuth.hash(uid, password);
            auth.save();
            return null;
        });
    }

    /** Adds a sign-in method to this account, keeping its uid. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return Tasks.call(() -> {
            if (getToken(credential.provider) != null) {
                throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "This account already has a " + credential.provider + " sign-in.");
            }
            if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
                auth.checkNewEmail(credential.email, this);
                auth.checkNewPassword(credential.password);
                email = credential.email;
                passwordHash = FirebaseAuth.hash(uid, credential.password);
            } else {
                FirebaseUser owner = auth.accountFor(credential);
                if (owner != null) {
                    throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
                }
                setToken(credential.provider, credential.token);
            }
            auth.touchSignIn();
            return new AuthResult(this);
        });
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return Tasks.call(() -> {
            FirebaseUser owner = auth.accountFor(credential);
            if (owner != this) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the signed-in user.");
            }
            auth.touchSignIn();
            return null;
        });
    }

    /** The password hash stands for the e-mail sign-in. */
    String getToken(String provider) {
        switch (provider) {
            case EmailAuthProvider.PROVIDER_ID: return passwordHash;
            case FacebookAuthProvider.PROVIDER_ID: return facebookToken;
            default: return googleToken;
        }
    }

    void setToken(String provider, String token) {
        if (provider.equals(FacebookAuthProvider.PROVIDER_ID)) facebookToken = token;
        else googleToken = token;
    }
}
