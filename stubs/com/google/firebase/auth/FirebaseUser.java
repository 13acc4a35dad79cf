// Stand-in for Firebase Auth's FirebaseUser (not served here): one in-memory account of FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ServerReply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser implements UserInfo {
    /** Sensitive changes need a sign-in or reauthentication within this time, as on the server. */
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final long created = System.currentTimeMillis();
    /** Provider id to its secret: the password, or the Google or Facebook token. */
    final Map<String, String> providers = new LinkedHashMap<>();
    String email;
    long lastSignIn;
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
    }

    boolean matches(AuthCredential credential) {
        return credential.secret != null && credential.secret.equals(providers.get(credential.provider))
                && (credential.email == null || credential.email.equalsIgnoreCase(email));
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Neither e-mail nor token sign-in gives this account a name. */
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(() -> "firebase");
        for (String provider : providers.keySet()) {
            data.add(() -> provider);
        }
        return data;
    }

    public FirebaseUserMetadata getMetadata() {
        return new FirebaseUserMetadata(created, lastSignIn);
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> reload() {
        return ServerReply.reply(() -> null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return ServerReply.reply(() -> {
            if (!matches(credential)) {
                throw FirebaseAuthInvalidCredentialsException.invalidLogin();
            }
            lastSignIn = System.currentTimeMillis();
            return null;
        });
    }

    /** A new address is unverified. */
    public Task<Void> updateEmail(String newEmail) {
        return ServerReply.reply(() -> {
            checkRecentLogin();
            // This stub accepts a malformed address, where Firebase Auth rejects it with
            // FirebaseAuthInvalidCredentialsException.
            FirebaseUser owner = auth.findByEmail(newEmail);
            if (owner != null && owner != this) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            email = newEmail;
            emailVerified = false;
            return null;
        });
    }

    public Task<Void> updatePassword(String password) {
        return ServerReply.reply(() -> {
            checkRecentLogin();
            // This stub stores any password, whereas Firebase Auth refuses one under six
            // characters with FirebaseAuthWeakPasswordException.
            providers.put(EmailAuthProvider.PROVIDER_ID, password);
            return null;
        });
    }

    /** No mailbox is behind this stand-in: the link in the mail counts as followed once it is sent. */
    public Task<Void> sendEmailVerification() {
        return ServerReply.reply(() -> {
            emailVerified = true;
            return null;
        });
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        return ServerReply.reply(() -> {
            checkRecentLogin();
            auth.accounts.remove(this);
            if (auth.getCurrentUser() == this) {
                auth.setCurrentUser(null);
            }
            return null;
        });
    }

    private void checkRecentLogin() throws FirebaseAuthRecentLoginRequiredException {
        if (System.currentTimeMillis() - lastSignIn > RECENT_LOGIN_MILLIS) {
            throw new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
        }
    }
}
