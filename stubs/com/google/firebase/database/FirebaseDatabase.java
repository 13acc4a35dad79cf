// Stand-in for Firebase Realtime Database (not served here): one in-memory JSON tree per database URL.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.functions.ServerSync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("unchecked")
public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    // Immutable tree: maps of String keys to maps or Long/Double/Boolean/String leaves, no empty maps.
    private Object root;
    final List<Query.Watch> watches = new CopyOnWriteArrayList<>();

    public static FirebaseDatabase getInstance() {
        // getInstance() and getInstance(url) never share a tree here, while Firebase's no-argument
        // form returns the instance for the default app's database URL.
        return getInstance("");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            db = new FirebaseDatabase();
            instances.put(url, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(String path) {
        // The server time offset is always 0 in this stub, while Firebase reports the measured
        // offset between the device and server clocks.
        if (path.equals(".info/serverTimeOffset")) return 0L;
        Object node = root;
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    /** Applies path → plain value writes in order (null removes), lets the server follow them, then updates the child listeners. */
    synchronized void apply(Map<String, Object> writes) {
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            root = with(root, split(e.getKey()), 0, e.getValue());
        }
        ServerSync.afterWrite(this, new DataSnapshot(getReference(), root, false), writes.keySet());
        for (Query.Watch w : watches) w.update();
    }

    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = with(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Stored form of a plain value: lists become index-keyed maps, nulls and empty maps vanish, server timestamps resolve. */
    static Object store(Object o, long now) {
        if (o instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<Object> list = (List<Object>) o;
            for (int i = 0; i < list.size(); i++) map.put(String.valueOf(i), list.get(i));
            o = map;
        }
        if (o instanceof Map) {
            Map<String, Object> in = (Map<String, Object>) o;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : in.entrySet()) {
                Object v = store(e.getValue(), now);
                if (v != null) out.put(e.getKey(), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 9e15) {
            return ((Double) o).longValue();
        }
        return o;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
