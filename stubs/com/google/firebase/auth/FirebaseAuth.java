// Stand-in for the Firebase Auth SDK, which no registry here serves: accounts created in this install, kept in the "firebase-auth" SharedPreferences.
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each operation runs on the main thread and its task completes there. Changing the e-mail or the password needs a
 * sign-in (sign-in, sign-up, link or re-authentication) within the last 5 minutes.
 */
public class FirebaseAuth {
    static final long RECENT_LOGIN_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static FirebaseAuth instance;

    private final SharedPreferences preferences;
    private final Map<String, FirebaseUser> accounts = new LinkedHashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;
    private long signedInAt;

    private FirebaseAuth(SharedPreferences preferences) {
        this.preferences = preferences;
        try {
            JSONObject saved = new JSONObject(preferences.getString("accounts", "{}"));
            for (Iterator<String> uids = saved.keys(); uids.hasNext(); ) {
                String uid = uids.next();
                JSONObject account = saved.getJSONObject(uid);
                accounts.put(uid, new FirebaseUser(this, uid, account.optString("email", null),
                        account.optString("passwordHash", null), account.optString("facebookToken", null),
                        account.optString("googleToken", null)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable saved accounts", e);
        }
        currentUser = accounts.get(preferences.getString("currentUid", null));
        signedInAt = preferences.getLong("signedInAt", 0);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences("firebase-auth", 0));
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Called soon with this, then after each sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public void signOut() {
        currentUser = null;
        save();
        notifyListeners();
    }

    /** Keeps a signed-in anonymous user; otherwise makes a new one. */
    public Task<AuthResult> signInAnonymously() {
        return Tasks.call(() -> {
            if (currentUser != null && currentUser.isAnonymous()) return new AuthResult(currentUser);
            return signIn(newAccount());
        });
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return Tasks.call(() -> {
            checkNewEmail(email, null);
            checkNewPassword(password);
            FirebaseUser user = newAccount();
            user.email = email;
            user.passwordHash = hash(user.uid, password);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** A Facebook or Google token not yet known makes a new account keyed by it. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.call(() -> {
            FirebaseUser user = accountFor(credential);
            if (user == null) {
                // The new account gets no e-mail, name or photo from the provider, unlike
                // Firebase, which fills them from the provider's profile.
                user = newAccount();
                user.setToken(credential.provider, credential.token);
            }
            return signIn(user);
        });
    }

    /** No mail can leave this install: the request succeeds for an existing account and sends nothing. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return Tasks.call(() -> {
            checkEmailFormat(email);
            if (accountWithEmail(email) == null) throw noAccount();
            return null;
        });
    }

    /** The account the credential names, or null for an unknown token; throws for a bad e-mail or password. */
    FirebaseUser accountFor(AuthCredential credential) throws FirebaseAuthException {
        if (!credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            if (credential.token == null || credential.token.isEmpty()) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is empty.");
            }
            // Any non-empty token is accepted and matched as stored, with no check by Facebook or
            // Google; Firebase has the provider verify the token.
            for (FirebaseUser user : accounts.values()) {
                if (credential.token.equals(user.getToken(credential.provider))) return user;
            }
            return null;
        }
        checkEmailFormat(credential.email);
        FirebaseUser user = accountWithEmail(credential.email);
        if (user == null) throw noAccount();
        if (user.passwordHash == null || !user.passwordHash.equals(hash(user.uid, credential.password))) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return user;
    }

    void checkEmailFormat(String email) throws FirebaseAuthException {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    /** A well-formed e-mail that no account but the given one has. */
    void checkNewEmail(String email, FirebaseUser owner) throws FirebaseAuthException {
        checkEmailFormat(email);
        FirebaseUser user = accountWithEmail(email);
        if (user != null && user != owner) {
            throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
    }

    void checkNewPassword(String password) throws FirebaseAuthException {
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid. Password should be at least 6 characters.");
        }
    }

    void checkRecentLogin() throws FirebaseAuthException {
        if (System.currentTimeMillis() - signedInAt > RECENT_LOGIN_MILLIS) {
            throw new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN", "This operation requires a recent sign-in.");
        }
    }

    /** The user has just given a credential: this restarts the time for e-mail and password changes. */
    void touchSignIn() {
        signedInAt = System.currentTimeMillis();
        save();
    }

    /**
     * The salted SHA-256 is kept in this install's preferences; Firebase keeps no password on the
     * device and checks it on its servers.
     */
    static String hash(String uid, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void save() {
        JSONObject saved = new JSONObject();
        try {
            for (FirebaseUser user : accounts.values()) {
                saved.put(user.uid, new JSONObject()
                        .putOpt("email", user.email)
                        .putOpt("passwordHash", user.passwordHash)
                        .putOpt("facebookToken", user.facebookToken)
                        .putOpt("googleToken", user.googleToken));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit()
                .putString("accounts", saved.toString())
                .putString("currentUid", currentUser == null ? null : currentUser.uid)
                .putLong("signedInAt", signedInAt)
                .apply();
    }

    private AuthResult signIn(FirebaseUser user) {
        // Accounts exist only in this install's preferences, so unlike Firebase, an account made
        // on another device or before a reinstall is unknown here.
        accounts.put(user.uid, user);
        currentUser = user;
        touchSignIn();
        notifyListeners();
        return new AuthResult(user);
    }

    private FirebaseUser newAccount() {
        char[] uid = new char[28];
        for (int i = 0; i < uid.length; i++) uid[i] = UID_CHARS.charAt(random.nextInt(UID_CHARS.length()));
        return new FirebaseUser(this, new String(uid), null, null, null, null);
    }

    private FirebaseUser accountWithEmail(String email) {
        for (FirebaseUser user : accounts.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static FirebaseAuthInvalidUserException noAccount() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
