/*
 * Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not served on Maven
 * Central): the credential (here: the custom token) was malformed, forged or expired.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
