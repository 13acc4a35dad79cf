// Stand-in for Realtime Database's DatabaseReference: writes to the in-memory tree, completing on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /**
     * Keys are not checked here, so characters such as . # $ [ ] pass, whereas Firebase's child()
     * throws a DatabaseException for them.
     */
    public DatabaseReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(key);
        }
        return new DatabaseReference(db, sb.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A unique key made of the creation time and random characters, so keys sort by creation time. */
    public DatabaseReference push() {
        StringBuilder sb = new StringBuilder();
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = 11;
                while (lastRandom[i] == 63) lastRandom[i--] = 0;
                lastRandom[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
            }
            lastPushTime = now;
            for (int i = 0; i < 8; i++, now /= 64) sb.insert(0, PUSH_CHARS.charAt((int) (now % 64)));
            for (int r : lastRandom) sb.append(PUSH_CHARS.charAt(r));
        }
        return child(sb.toString());
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, value), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(path, value), listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        // Overlapping paths such as a and a/b are applied in order here, while Firebase rejects
        // the whole update with a DatabaseException.
        return write(paths(update), null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        write(paths(update), listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    private Map<String, Object> paths(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(child(e.getKey()).path, e.getValue());
        return writes;
    }

    private Task<Void> write(Map<String, Object> writes, final CompletionListener listener) {
        long now = System.currentTimeMillis();
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            stored.put(e.getKey(), FirebaseDatabase.store(CustomClassMapper.convertToPlainJavaTypes(e.getValue()), now));
        }
        db.apply(stored);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> {
            if (listener != null) listener.onComplete(null, this);
            source.setResult(null);
        });
        return source.getTask();
    }
}
