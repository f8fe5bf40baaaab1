/*
 * Stand-in for Play services' GooglePlayServicesNotAvailableException (Play services are not
 * served on Maven Central): thrown when the services are missing for good.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
