// Stand-in for Firebase Storage's StorageReference: a path whose object is the app file <files dir>/storage/<path>.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.ServerReply;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    /** Without leading slash; empty for the root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder builder = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) builder.append(builder.length() > 0 ? "/" : "").append(segment);
        }
        return new StorageReference(builder.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage" + getPath());
    }

    /** A file: Uri of the stored object; fails when nothing is stored there. */
    public Task<Uri> getDownloadUrl() {
        return ServerReply.reply(() -> {
            File file = file();
            // A missing object fails here with FileNotFoundException; the Firebase SDK fails with
            // a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
            if (!file.isFile()) throw new FileNotFoundException("Object does not exist at location: " + getPath());
            return Uri.fromFile(file);
        });
    }

    /** Stores the stream's bytes; the caller keeps the stream and closes it. */
    public Task<UploadTask.TaskSnapshot> putStream(InputStream stream) {
        // The result is a plain Task, without the SDK UploadTask's progress listeners, pause or
        // cancel.
        return ServerReply.reply(() -> {
            File file = file();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return new UploadTask.TaskSnapshot(new StorageMetadata(path));
        });
    }
}
