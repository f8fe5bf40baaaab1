/*
 * Stand-in for Firebase Auth's FirebaseAuthException (Firebase is not served on Maven Central): a
 * failure with its "ERROR_..." code.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
