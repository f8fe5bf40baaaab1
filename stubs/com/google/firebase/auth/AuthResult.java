/*
 * Stand-in for Firebase Auth's AuthResult (Firebase is not served on Maven Central).
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
