// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not served here): a wrong e-mail or password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    static FirebaseAuthInvalidCredentialsException invalidLogin() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is incorrect, malformed or has expired.");
    }
}
