// Stand-in for Firebase Auth (not served here): in-memory accounts; tasks complete on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ServerReply;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    final List<FirebaseUser> accounts = new ArrayList<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * This is kept only in memory, so every app start begins signed out. Firebase Auth instead
     * restores the last signed-in user from disk.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void setLanguageCode(String languageCode) {
        // the language of the mails, and this stand-in writes none
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return ServerReply.reply(() -> {
            // This stub accepts any password and any address. Firebase Auth rejects a password
            // under six characters with FirebaseAuthWeakPasswordException and a malformed address
            // with FirebaseAuthInvalidCredentialsException.
            if (findByEmail(email) != null) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            FirebaseUser user = new FirebaseUser(this, email);
            user.providers.put(EmailAuthProvider.PROVIDER_ID, password);
            accounts.add(user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** An unknown Google or Facebook token makes a new account, as a first sign-in with the provider does. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return ServerReply.reply(() -> {
            for (FirebaseUser user : accounts) {
                if (user.matches(credential)) {
                    return signIn(user);
                }
            }
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                throw FirebaseAuthInvalidCredentialsException.invalidLogin();
            }
            FirebaseUser user = new FirebaseUser(this, null);
            user.providers.put(credential.provider, credential.secret);
            accounts.add(user);
            return signIn(user);
        });
    }

    /** The mail is sent whether or not an account has the address, so no address is revealed. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return ServerReply.reply(() -> null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /** Called once on registration with the current state, then on every sign-in and sign-out. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    private AuthResult signIn(FirebaseUser user) {
        user.lastSignIn = System.currentTimeMillis();
        setCurrentUser(user);
        return () -> user;
    }

    void setCurrentUser(FirebaseUser user) {
        if (currentUser == user) {
            return;
        }
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
