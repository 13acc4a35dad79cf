// Stand-in for Cloud Firestore (not served here): documents kept in memory, replies posted to the main thread.
package com.google.firebase.firestore;



import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document data by full path ("collection/doc/sub/doc"), in id order. */
    final Map<String, Map<String, Object>> docs = new TreeMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * No path check here; Firestore rejects a collection path with an even number of segments.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    List<DocumentSnapshot> children(String collection) {
        List<DocumentSnapshot> list = new ArrayList<>();
        for (String key : new ArrayList<>(docs.keySet())) {
            if (key.startsWith(collection + "/") && key.indexOf('/', collection.length() + 1) < 0) {
                list.add(new DocumentReference(this, key).snapshot());
            }
        }
        return list;
    }
}
