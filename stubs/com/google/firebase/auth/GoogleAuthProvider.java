// Stand-in for Firebase Auth's GoogleAuthProvider (not served here): Google ID-token credentials.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    /** The ID token names the Google account; the access token is not needed for that. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, idToken);
    }
}
