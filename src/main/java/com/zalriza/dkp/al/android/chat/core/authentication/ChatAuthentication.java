package com.zalriza.dkp.al.android.chat.core.authentication;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Wraps FirebaseAuth for the chat: the chat app (tenant) and the one auth-state listener that
 * tells the screen about the signed-in user.
 */
public class ChatAuthentication {

    public interface OnAuthStateChangeListener {
        void onAuthStateChanged(FirebaseUser firebaseUser);
    }

    private static ChatAuthentication instance;

    private String tenant;
    private FirebaseAuth.AuthStateListener authListener;

    public static ChatAuthentication getInstance() {
        if (instance == null) {
            instance = new ChatAuthentication();
        }
        return instance;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
        getFirebaseAuth().setTenantId(tenant);
    }

    public String getTenant() {
        return tenant;
    }

    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    public void createAuthListener(final OnAuthStateChangeListener onAuthStateChangeListener) {
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                onAuthStateChangeListener.onAuthStateChanged(firebaseAuth.getCurrentUser());
            }
        };
    }

    public FirebaseAuth.AuthStateListener getAuthListener() {
        return authListener;
    }

    public void removeAuthStateListener() {
        if (authListener != null) {
            getFirebaseAuth().removeAuthStateListener(authListener);
        }
    }
}
