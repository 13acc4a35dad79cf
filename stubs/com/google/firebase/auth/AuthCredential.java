// Stand-in for Firebase Auth's AuthCredential (not served here): a provider id with its secret.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    /** The e-mail of a password credential; null for token credentials. */
    final String email;
    /** The password, or the Google or Facebook token. */
    final String secret;

    AuthCredential(String provider, String email, String secret) {
        this.provider = provider;
        this.email = email;
        this.secret = secret;
    }
}
