/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (not served on Maven Central): an immutable
 * copy of the value at one place of the tree at the time it was read. Maps are String-keyed, numbers
 * are Long or Double, as the real database hands them out.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        if (valueType == String.class && !(value instanceof Map)) return (T) String.valueOf(value);
        if (valueType == Long.class && value instanceof Number) return (T) Long.valueOf(((Number) value).longValue());
        if (valueType == Integer.class && value instanceof Number) return (T) Integer.valueOf(((Number) value).intValue());
        if (valueType == Double.class && value instanceof Number) return (T) Double.valueOf(((Number) value).doubleValue());
        if (valueType.isInstance(value)) return (T) value;
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + valueType.getName());
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Tree.get(value, Tree.split(path)));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot(ref.child(String.valueOf(e.getKey())), e.getValue()));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
