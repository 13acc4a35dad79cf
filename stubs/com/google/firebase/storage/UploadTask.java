// Stand-in for Firebase Storage's UploadTask: only its TaskSnapshot, the result of a finished upload.
package com.google.firebase.storage;

/**
 * Unlike the SDK's UploadTask, this class is never a running upload.
 */
public class UploadTask {
    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
