// Stand-in for Cloud Firestore's DocumentReference: reads and writes one in-memory document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.CustomClassMapper;
import com.google.firebase.ServerReply;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    /** The mapper's plain copy, so readers never share the stored maps. */
    @SuppressWarnings("unchecked")
    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, (Map<String, Object>) CustomClassMapper.convertToPlainJavaTypes(db.docs.get(path)));
    }

    public Task<DocumentSnapshot> get() {
        return ServerReply.reply(this::snapshot);
    }

    /** Writes are applied at once, as in the local cache; the task completes like a server ack. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        db.docs.put(path, (Map<String, Object>) CustomClassMapper.convertToPlainJavaTypes(data));
        return ServerReply.reply(() -> null);
    }

    /** Keys may be dotted field paths; a FieldValue.delete() value removes the field. */
    @SuppressWarnings("unchecked")
    public Task<Void> update(Map<String, Object> data) {
        final Map<String, Object> doc = db.docs.get(path);
        if (doc == null) {
            // Fails with an IllegalStateException here, where Firestore fails the task with a
            // FirebaseFirestoreException whose code is NOT_FOUND.
            return ServerReply.reply(() -> {
                throw new IllegalStateException("NOT_FOUND: No document to update: " + path);
            });
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String[] keys = entry.getKey().split("\\.");
            Map<String, Object> node = doc;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) node.put(keys[i], child = new HashMap<String, Object>());
                node = (Map<String, Object>) child;
            }
            if (entry.getValue() instanceof FieldValue) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], CustomClassMapper.convertToPlainJavaTypes(entry.getValue()));
            }
        }
        return ServerReply.reply(() -> null);
    }

    public Task<Void> delete() {
        db.docs.remove(path);
        return ServerReply.reply(() -> null);
    }
}
