// Stand-in for Cloud Firestore's Query: filters, order, cursor and limit over one in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ServerReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query implements Cloneable {
    public enum Direction { ASCENDING, DESCENDING }

    private interface Filter {
        boolean test(DocumentSnapshot doc);
    }

    final FirebaseFirestore db;
    final String path;
    private List<Filter> filters = new ArrayList<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private Object[] cursor;
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        try {
            Query query = (Query) clone();
            query.filters = new ArrayList<>(filters);
            return query;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private Query where(Filter filter) {
        Query query = copy();
        query.filters.add(filter);
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(doc -> compare(doc.get(field), value) == 0);
    }

    public Query whereIn(String field, List<?> values) {
        // An empty list matches nothing here; Firestore rejects an empty list outright.
        return where(doc -> {
            for (Object value : values) if (compare(doc.get(field), value) == 0) return true;
            return false;
        });
    }

    public Query whereArrayContains(String field, Object value) {
        return where(doc -> {
            Object array = doc.get(field);
            if (array instanceof List) for (Object item : (List<?>) array) if (compare(item, value) == 0) return true;
            return false;
        });
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    /** As on the server, documents without the field are left out. */
    public Query orderBy(String field, Direction direction) {
        Query query = where(doc -> doc.get(field) != null);
        // A later orderBy replaces this field here, where Firestore adds it as a secondary order.
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /** Compares with the orderBy field only. */
    public Query startAfter(Object... fieldValues) {
        Query query = copy();
        query.cursor = fieldValues;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return ServerReply.reply(() -> {
            List<DocumentSnapshot> docs = new ArrayList<>();
            for (DocumentSnapshot doc : db.children(path)) {
                boolean match = true;
                for (Filter filter : filters) match &= filter.test(doc);
                if (match) docs.add(doc);
            }
            if (orderField != null) {
                final int sign = direction == Direction.DESCENDING ? -1 : 1;
                // The stable sort keeps ties in ascending id order even when descending; Firestore
                // orders ties by id in the last orderBy direction.
                Collections.sort(docs, (a, b) -> sign * compare(a.get(orderField), b.get(orderField)));
                // Without orderBy the cursor is ignored here; Firestore rejects more cursor values
                // than orderBy clauses.
                if (cursor != null) {
                    List<DocumentSnapshot> after = new ArrayList<>();
                    for (DocumentSnapshot doc : docs) if (sign * compare(doc.get(orderField), cursor[0]) > 0) after.add(doc);
                    docs = after;
                }
            }
            return new QuerySnapshot(new ArrayList<>(docs.subList(0, (int) Math.min(limit, docs.size()))));
        });
    }

    /** Firestore's value order: null, booleans, numbers, other values, strings, arrays, maps. */
    private static int typeOrder(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 4 : value instanceof List ? 5 : value instanceof Map ? 6 : 3;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int type = typeOrder(a);
        if (type != typeOrder(b)) return Integer.compare(type, typeOrder(b));
        if (type == 2) {
            Number x = (Number) a, y = (Number) b;
            boolean floating = x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float;
            return floating ? Double.compare(x.doubleValue(), y.doubleValue()) : Long.compare(x.longValue(), y.longValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        return a == null || a.equals(b) ? 0 : 1;
    }
}
