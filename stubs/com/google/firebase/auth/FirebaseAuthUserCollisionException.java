/*
 * Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (not served on Maven Central).
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
