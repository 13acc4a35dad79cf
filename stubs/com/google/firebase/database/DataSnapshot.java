// Stand-in for Realtime Database's DataSnapshot: an immutable view of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * child() walks map nodes one path segment at a time. getChildren() sorts keys by
 * Query.compareKeys unless the snapshot is already in query order. getValue() returns a List for a
 * map whose keys Query.intKey reads as non-negative integers, when the highest key is below twice
 * the key count, so keys 0 and 2 give [a, null, b].
 */
@SuppressWarnings("unchecked")
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final boolean queryOrdered; // node is a map already in query order

    DataSnapshot(DatabaseReference ref, Object node, boolean queryOrdered) {
        this.ref = ref;
        this.node = node;
        this.queryOrdered = queryOrdered;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return export(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(getValue(), valueType);
    }

    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : FirebaseDatabase.split(path)) {
            child = child instanceof Map ? ((Map<String, Object>) child).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), child, false);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<String, Object>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        Map<String, Object> map = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(map.keySet());
        if (!queryOrdered) keys.sort(Query::compareKeys);
        for (String key : keys) children.add(new DataSnapshot(ref.child(key), map.get(key), false));
        return children;
    }

    // Maps whose keys are mostly the indexes 0..n come back as Lists, as Firebase returns them.
    private static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        int max = -1;
        boolean array = true;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), export(e.getValue()));
            Integer i = Query.intKey(e.getKey());
            if (i == null || i < 0) array = false;
            else max = Math.max(max, i);
        }
        if (!array || max >= 2 * out.size()) return out;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) list.add(out.get(String.valueOf(i)));
        return list;
    }
}
