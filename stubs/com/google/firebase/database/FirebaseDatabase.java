/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (Firebase is not served on Maven
 * Central): one in-memory tree for the running Application (see AppScope). A reference from a URL
 * takes the URL's path. setPersistenceEnabled is accepted only before the first reference is had.
 */
package com.google.firebase.database;

import com.google.firebase.internal.AppScope;

import java.net.URI;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Object instanceApp;

    private final Tree tree = new Tree();
    private boolean used;
    private boolean persistence;

    public static synchronized FirebaseDatabase getInstance() {
        Object app = AppScope.current();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseDatabase();
            instanceApp = app;
        }
        return instance;
    }

    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        if (used) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
        persistence = isEnabled;
    }

    public synchronized DatabaseReference getReference() {
        used = true;
        return new DatabaseReference(tree, Tree.of());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Invalid URL: " + url, e);
        }
        if (uri.getScheme() == null || uri.getHost() == null) throw new DatabaseException("Invalid URL: " + url);
        return getReference(uri.getPath() == null ? "" : uri.getPath());
    }
}
