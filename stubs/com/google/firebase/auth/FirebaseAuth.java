/*
 * Stand-in for Firebase Auth's FirebaseAuth (Firebase is not served on Maven Central). Only custom
 * token sign-in is kept. A custom token is what the app's (stand-in) server issues: three base64url
 * parts "header.payload.signature"; the payload is JSON with "uid" (required), "exp" (seconds since
 * 1970, optional) and "email" (optional); the signature is HMAC-SHA256 over "header.payload" with the
 * key in the system property "firebase.auth.secret" (default SECRET_DEFAULT). A malformed, forged or
 * expired token fails with ERROR_INVALID_CUSTOM_TOKEN. The signed-in user lives as long as the
 * running Application (see AppScope); listeners are told on the main thread.
 * The chat backend's user-creation step is kept here too: when a tenant (the chat app id) is set,
 * the first sign-in of a uid writes its contact record /apps/{tenant}/contacts/{uid}/{uid}
 * (uid, firstname, lastname, email, imageurl from the payload's fields of those names) into the
 * Realtime Database stand-in, unless one is there already.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.internal.AppScope;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FirebaseAuth {
    public static final String SECRET_PROPERTY = "firebase.auth.secret";
    public static final String SECRET_DEFAULT = "transbox-chat-stand-in";

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    private static Object instanceApp;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private volatile FirebaseUser currentUser;
    private volatile String tenantId;

    public static synchronized FirebaseAuth getInstance() {
        Object app = AppScope.current();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseAuth();
            instanceApp = app;
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            final JSONObject claims = verify(token);
            final FirebaseUser user = new FirebaseUser(claims.getString("uid"), claims.has("email") ? claims.getString("email") : null);
            final AuthResult result = new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            };
            if (tenantId == null) {
                signedIn(user, result, source);
            } else {
                final DatabaseReference record = FirebaseDatabase.getInstance().getReference(
                        "apps/" + tenantId + "/contacts/" + user.getUid() + "/" + user.getUid());
                record.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            Map<String, Object> contact = new HashMap<>();
                            contact.put("uid", user.getUid());
                            for (String field : new String[]{"firstname", "lastname", "email", "imageurl"}) {
                                if (claims.has(field)) contact.put(field, claims.optString(field));
                            }
                            record.setValue(contact);
                        }
                        signedIn(user, result, source);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        signedIn(user, result, source);
                    }
                });
            }
        } catch (FirebaseAuthException | org.json.JSONException e) {
            source.setException(e instanceof FirebaseAuthException ? e
                    : new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN", e.getMessage()));
        }
        return source.getTask();
    }

    private void signedIn(FirebaseUser user, AuthResult result, TaskCompletionSource<AuthResult> source) {
        currentUser = user;
        notifyListeners();
        source.setResult(result);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener l : copy) post(l);
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean still;
                synchronized (listeners) {
                    still = listeners.contains(listener);
                }
                if (still) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static JSONObject verify(String token) throws FirebaseAuthException {
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) throw new IllegalArgumentException("not three parts");
            Mac mac = Mac.getInstance("HmacSHA256");
            String secret = System.getProperty(SECRET_PROPERTY, SECRET_DEFAULT);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                throw new IllegalArgumentException("bad signature");
            }
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            String uid = claims.optString("uid", "");
            if (uid.isEmpty()) throw new IllegalArgumentException("no uid");
            if (claims.has("exp") && claims.getLong("exp") * 1000L < System.currentTimeMillis()) {
                throw new IllegalArgumentException("expired");
            }
            return claims;
        } catch (Exception e) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN",
                    "The custom token format is incorrect. Please check the documentation. (" + e.getMessage() + ")");
        }
    }
}
