/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (not served on Maven Central): a place
 * in the in-memory tree (see Tree). Writes apply at once and tell the value listeners on the main
 * thread; the returned Task completes at once.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static int pushCounter;

    private final Tree tree;
    private final List<String> path;

    DatabaseReference(Tree tree, List<String> path) {
        this.tree = tree;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(tree, Tree.join(path, pathString));
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(tree, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(tree, Tree.of());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        int count;
        synchronized (DatabaseReference.class) {
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            count = pushCounter;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((int) ((now >>> (6 * i)) & 63)));
        }
        for (int i = 3; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((count >>> (6 * i)) & 63));
        }
        for (int i = 0; i < 8; i++) {
            key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        }
        return child(key.toString());
    }

    public Task<Void> setValue(Object value) {
        tree.write(path, value);
        return done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            tree.write(Tree.join(path, e.getKey()), e.getValue());
        }
        return done();
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(path, this, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(path, this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        tree.removeListener(path, listener);
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String p : path) sb.append('/').append(p);
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
