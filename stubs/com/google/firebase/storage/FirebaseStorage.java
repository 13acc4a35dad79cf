// Stand-in for Firebase Storage (not served here): objects kept as files under the app's files folder.
package com.google.firebase.storage;




public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
