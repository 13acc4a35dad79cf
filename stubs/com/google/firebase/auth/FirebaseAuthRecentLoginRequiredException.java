// Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException (not served here): the last sign-in is too old.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
