/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not served on Maven Central). The instance
 * id and its push token are made here (random, URL-safe) and kept for the running Application (see
 * AppScope) until deleteInstanceId drops them; the next getToken makes a new one.
 */
package com.google.firebase.iid;

import com.google.firebase.internal.AppScope;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstanceId instance;
    private static Object instanceApp;

    private String id;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        Object app = AppScope.current();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseInstanceId();
            instanceApp = app;
        }
        return instance;
    }

    public synchronized String getId() {
        if (id == null) id = random(8);
        return id;
    }

    public synchronized String getToken() {
        if (token == null) token = getId() + ":" + random(105);
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
        token = null;
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
