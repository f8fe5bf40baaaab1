/*
 * Part of the Firebase Realtime Database stand-in (Firebase is not served on Maven Central): the
 * in-memory tree of one database, its writes and its value listeners. Children are kept in key order
 * (push keys sort by time). Listeners are called on the main thread with a copy of their place.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {
    private static final class Registration {
        final List<String> path;
        final DatabaseReference ref;
        final ValueEventListener listener;

        Registration(List<String> path, DatabaseReference ref, ValueEventListener listener) {
            this.path = path;
            this.ref = ref;
            this.listener = listener;
        }
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                if (s.matches(".*[.#$\\[\\]].*")) {
                    throw new DatabaseException("Invalid Firebase Database path: " + path
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
                out.add(s);
            }
        }
        return out;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** A deep copy in the database's own form: String-keyed sorted maps, Long/Double, String, Boolean. */
    static Object copy(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (value instanceof Double || value instanceof Float) {
                double d = n.doubleValue();
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) Long.valueOf((long) d) : (Object) Double.valueOf(d);
            }
            return Long.valueOf(n.longValue());
        }
        if (value instanceof Map) {
            Map<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = copy(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof List) {
            Map<String, Object> out = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object v = copy(list.get(i));
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : out;
        }
        throw new DatabaseException("Serializing values of type " + value.getClass().getName() + " is not supported here");
    }

    synchronized Object read(List<String> path) {
        return get(root, path);
    }

    void write(List<String> path, Object value) {
        Object v = copy(value);
        synchronized (this) {
            root = put(root, path, 0, v);
        }
        fire(path);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    void addListener(List<String> path, DatabaseReference ref, ValueEventListener listener, boolean lasting) {
        if (lasting) {
            synchronized (this) {
                registrations.add(new Registration(path, ref, listener));
            }
        }
        post(ref, path, listener, !lasting);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) registrations.remove(i);
        }
    }

    private void fire(List<String> written) {
        List<Registration> hit = new ArrayList<>();
        synchronized (this) {
            for (Registration r : registrations) {
                if (isPrefix(r.path, written) || isPrefix(written, r.path)) hit.add(r);
            }
        }
        for (Registration r : hit) post(r.ref, r.path, r.listener, false);
    }

    private void post(final DatabaseReference ref, final List<String> path, final ValueEventListener listener, final boolean once) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!once) {
                    synchronized (Tree.this) {
                        boolean still = false;
                        for (Registration r : registrations) {
                            if (r.listener == listener && r.path.equals(path)) still = true;
                        }
                        if (!still) return;
                    }
                }
                listener.onDataChange(new DataSnapshot(ref, read(path)));
            }
        });
    }

    private static boolean isPrefix(List<String> a, List<String> b) {
        return a.size() <= b.size() && b.subList(0, a.size()).equals(a);
    }

    static List<String> join(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        out.addAll(split(path));
        return Collections.unmodifiableList(out);
    }

    static List<String> of(String... keys) {
        return Collections.unmodifiableList(Arrays.asList(keys));
    }
}
