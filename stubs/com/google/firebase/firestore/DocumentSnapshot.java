// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document's data at read time.
package com.google.firebase.firestore;

import com.google.firebase.database.CustomClassMapper;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** Null for a missing document. */
    public Map<String, Object> getData() {
        return data;
    }

    /** The field may be a dotted path into nested maps. */
    public Object get(String field) {
        Object value = data;
        for (String key : field.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public Long getLong(String field) {
        // A field that isn't a number throws ClassCastException here; Firestore throws a
        // RuntimeException naming the field.
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.convertToCustomClass(data, valueType);
    }
}
