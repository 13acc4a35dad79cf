// Stand-in for Firebase Storage's StorageMetadata: the stored object's path.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String path;

    StorageMetadata(String path) {
        this.path = path;
    }

    /** The object's full path without leading slash, e.g. "users/u1/profile7.jpg". */
    public String getPath() {
        return path;
    }
}
