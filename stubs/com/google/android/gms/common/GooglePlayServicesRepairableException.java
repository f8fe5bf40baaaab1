/*
 * Stand-in for Play services' GooglePlayServicesRepairableException (not served on Maven Central):
 * the services are there but need the user's action; it carries the connection status code.
 */
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
