/*
 * Stand-in for Play services' RuntimeExecutionException (not served on Maven Central): getResult()
 * of a failed Task throws it around the failure.
 */
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
