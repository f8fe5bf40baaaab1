/*
 * Stand-in for Firebase Auth's FirebaseUser (Firebase is not served on Maven Central): the signed-in
 * user, taken from the claims of the custom token it signed in with.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
