// Stand-in for Realtime Database's Query: ordering, range filters, limits and listeners over the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Query {
    final FirebaseDatabase db;
    final String path;
    private String orderBy; // null: by key, "$value": by value, else a child path
    private Object start, end;
    private boolean hasStart, hasEnd;
    private int limitLast;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.limitLast = limitLast;
        return q;
    }

    public Query orderByChild(String path) {
        Query q = copy();
        // A second orderBy call replaces the first here, while Firebase throws.
        // orderByChild("$value") also acts as orderByValue here, while Firebase rejects such paths
        // in orderByChild.
        q.orderBy = path;
        return q;
    }

    public Query orderByValue() {
        return orderByChild("$value");
    }

    public Query startAt(double value) {
        Query q = copy();
        // Calling startAt or equalTo again overwrites the bound here, while Firebase throws when a
        // bound is set twice.
        q.start = value;
        q.hasStart = true;
        return q;
    }

    public Query endAt(double value) {
        Query q = copy();
        q.end = value;
        q.hasEnd = true;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.start = q.end = value;
        q.hasStart = q.hasEnd = true;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        // A limit of 0 means no limit here, while Firebase throws for a limit that is not positive
        // or is already set.
        q.limitLast = limit;
        return q;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object node = db.read(path);
        final DataSnapshot snapshot = orderBy == null && !hasStart && !hasEnd && limitLast == 0
                ? new DataSnapshot(ref(), node, false)
                : new DataSnapshot(ref(), view(node), true);
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (db) {
            Watch w = new Watch(this, listener);
            db.watches.add(w);
            w.update();
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        for (Watch w : db.watches) {
            if (w.listener == listener && w.query.path.equals(path)) db.watches.remove(w);
        }
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    /** The children at this location that pass the filters, in query order, or null when none do. */
    LinkedHashMap<String, Object> view(Object node) {
        if (!(node instanceof Map)) return null;
        final Map<String, Object> map = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>();
        for (String k : map.keySet()) {
            Object v = sortValue(map.get(k));
            if ((!hasStart || compareValues(v, start) >= 0) && (!hasEnd || compareValues(v, end) <= 0)) keys.add(k);
        }
        keys.sort((a, b) -> {
            int c = compareValues(sortValue(map.get(a)), sortValue(map.get(b)));
            return c != 0 ? c : compareKeys(a, b);
        });
        if (limitLast > 0 && keys.size() > limitLast) keys = keys.subList(keys.size() - limitLast, keys.size());
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, map.get(k));
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Object child) {
        if (orderBy == null) return null;
        if (orderBy.equals("$value")) return child;
        for (String key : FirebaseDatabase.split(orderBy)) {
            child = child instanceof Map ? ((Map<String, Object>) child).get(key) : null;
        }
        return child;
    }

    // Firebase order: null, false, true, numbers, strings, objects.
    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return (Boolean) o ? 2 : 1;
        if (o instanceof Number) return 3;
        return o instanceof String ? 4 : 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    // Keys that are 32-bit integers come first, in numeric order; the rest follow as strings.
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        return y != null ? 1 : a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long v = Long.parseLong(key);
        return v == (int) v ? (int) v : null;
    }

    /** A child listener: each database change is diffed against the children it last reported. */
    static final class Watch {
        final Query query;
        final ChildEventListener listener;
        private Map<String, Object> last = new LinkedHashMap<>();

        Watch(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void update() {
            Map<String, Object> now = query.view(query.db.read(query.path));
            if (now == null) now = new LinkedHashMap<>();
            Map<String, Object> old = last;
            last = now;
            final List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    final DataSnapshot s = child(e.getKey(), e.getValue());
                    events.add(() -> listener.onChildRemoved(s));
                }
            }
            List<String> oldKeys = new ArrayList<>(old.keySet());
            String prev = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                final String p = prev;
                prev = e.getKey();
                final DataSnapshot s = child(e.getKey(), e.getValue());
                Object was = old.get(e.getKey());
                if (was == null) {
                    events.add(() -> listener.onChildAdded(s, p));
                } else if (!was.equals(e.getValue())) {
                    // Here a changed child fires onChildChanged before its onChildMoved, and
                    // events go child by child. Firebase sends all removals first, then additions,
                    // then moves, then changes.
                    events.add(() -> listener.onChildChanged(s, p));
                    int i = oldKeys.indexOf(e.getKey());
                    String oldPrev = i > 0 ? oldKeys.get(i - 1) : null;
                    if (p == null ? oldPrev != null : !p.equals(oldPrev)) events.add(() -> listener.onChildMoved(s, p));
                }
            }
            if (!events.isEmpty()) FirebaseDatabase.post(() -> {
                for (Runnable r : events) {
                    if (query.db.watches.contains(this)) r.run();
                }
            });
        }

        private DataSnapshot child(String key, Object node) {
            return new DataSnapshot(query.ref().child(key), node, false);
        }
    }
}
