// A stand-in for Firebase Realtime Database's DataSnapshot, not the real library:
// only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A node's key and its value when the snapshot was made: a leaf value, a Map, or null. */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** The value as valueType; a number or boolean asked for as String gives its text. */
    public <T> T getValue(Class<T> valueType) {
        if (valueType == String.class && (value instanceof Number || value instanceof Boolean)) {
            return valueType.cast(value.toString());
        }
        return valueType.cast(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
