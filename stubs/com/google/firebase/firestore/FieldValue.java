// Stand-in for Cloud Firestore's FieldValue: the delete() sentinel that DocumentReference.update honours.
package com.google.firebase.firestore;

public abstract class FieldValue {
    private static final FieldValue DELETE = new FieldValue() {
    };

    public static FieldValue delete() {
        return DELETE;
    }
}
