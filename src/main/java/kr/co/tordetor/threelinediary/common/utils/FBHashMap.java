/*
 * A String-keyed HashMap for building Firebase write payloads and reading values back with typed
 * defaults. Every put overload funnels into putReal, which passes String values through
 * DiaryUtils.clearNonBreakingSpace and returns this for chaining. trimForFirestore then copies the
 * map, dropping nulls or turning them into Firestore delete markers.
 */
package kr.co.tordetor.threelinediary.common.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;

public class FBHashMap extends HashMap<String, Object> {

    public FBHashMap() {
    }

    public FBHashMap(Map<? extends String, ?> map) {
        if (!DiaryUtils.isEmpty(map)) {
            putAll(map);
        }
    }

    public boolean getBoolean(final String key) {
        // Only a stored Boolean.TRUE gives true; a missing key, a null value or the String "true"
        // all give false.
        return Boolean.TRUE.equals(super.get(key));
    }

    public String getString(final String key) {
        Object obj = super.get(key);
        // Non-string values are converted with String.valueOf; null comes back only for an absent
        // key or a null value.
        return (obj != null) ? String.valueOf(obj) : null;
    }

    public int getInt(final String key) {
        return getInt(key, 0);
    }

    public int getInt(final String key, final int defaultValue) {
        return DiaryUtils.parseInt(super.get(key), defaultValue);
    }

    public long getLong(final String key) {
        return getLong(key, 0L);
    }

    public long getLong(final String key, final long defaultValue) {
        return DiaryUtils.parseLong(super.get(key), defaultValue);
    }

    public FBHashMap putNull(final String key) {
        return putReal(key, null);
    }

    public FBHashMap put(final String key, final Boolean value) {
        return putReal(key, value);
    }

    public FBHashMap put(final String key, final Integer value) {
        return putReal(key, value);
    }

    public FBHashMap put(final String key, final Long value) {
        return putReal(key, value);
    }

    public FBHashMap put(final String key, final Float value) {
        return putReal(key, value);
    }

    public FBHashMap put(final String key, final Double value) {
        return putReal(key, value);
    }

    public FBHashMap put(final String key, final String value) {
        return putReal(key, value);
    }

    /**
     * Skips the write entirely when value is null, so any existing entry under key is kept.
     */
    public FBHashMap putExNull(final String key, final Object value) {
        if (null == value) {
            return this;
        }

        return putReal(key, value);
    }

    /**
     * Returns this map instead of the previous value, so callers relying on Map.put's old-value
     * result get the map back.
     */
    @Override
    public FBHashMap put(final String key, final Object value) {
        return putReal(key, value);
    }

    public FBHashMap put(final String key, Object value, Object compareValue) {
        return put(key, value, compareValue, null);
    }

    /**
     * The key is always written: value if non-null and not equal to compareValue, otherwise
     * elseValue. For example, put("n", 0, 0) through the three-argument form stores null under
     * "n".
     */
    public FBHashMap put(final String key, Object value, Object compareValue, Object elseValue) {
        if (null != value && !value.equals(compareValue)) {
            putReal(key, value);
        } else {
            putReal(key, elseValue);
        }
        return this;
    }

    public FBHashMap put(final DataSnapshot snapshot) {
        // Snapshots with a null or empty key are ignored, leaving the map unchanged.
        if (null == snapshot || DiaryUtils.isEmpty(snapshot.getKey())) {
            return this;
        }

        return putReal(snapshot.getKey(), snapshot.getValue());
    }

    public FBHashMap put(String key, FirebaseUpdatable value) {
        // A non-null FirebaseUpdatable is stored as its toMap() result, not as the object itself.
        if (null == value) return putReal(key, null);
        return putReal(key, value.toMap());
    }

    private FBHashMap putReal(final String key, final Object value) {
        if (value instanceof String) {
            super.put(key, DiaryUtils.clearNonBreakingSpace((String) value));
        } else {
            super.put(key, value);
        }
        return this;
    }

    /**
     * Returns a copy without null values; nested FBHashMaps are trimmed as well.
     * If useDeleteFieldValue is set, null values become FieldValue.delete() instead.
     */
    public FBHashMap trimForFirestore(boolean useDeleteFieldValue) {

        FBHashMap newMap = new FBHashMap();

        for (Map.Entry<String, Object> entry : this.entrySet()) {

            if (null != entry.getValue()) {
                if (entry.getValue() instanceof FBHashMap) {
                    // Nested maps are trimmed with false, so nulls inside them are dropped rather
                    // than becoming delete markers.
                    newMap.put(entry.getKey(), ((FBHashMap) entry.getValue()).trimForFirestore(false));
                } else {
                    newMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                // Without the flag, null entries are simply left out of the copy.
                if (useDeleteFieldValue) {
                    newMap.put(entry.getKey(), FieldValue.delete());
                }
            }
        }

        return newMap;
    }

    /**
     * Unlike containsKey, a key mapped to null counts as absent here.
     */
    public boolean containsKeyValue(Object key) {
        return null != super.get(key);
    }
}
