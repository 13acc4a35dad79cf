// Stand-in for Cloud Firestore's CollectionReference: a query over one collection path.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        // Joined unchecked here; Firestore rejects a null or empty path.
        return new DocumentReference(db, path + "/" + id);
    }
}
