// Stand-in for Firebase Auth's AuthResult (not served here): the account a sign-in reached.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
