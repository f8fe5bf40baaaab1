/*
 * Static shortcut that returns the device android id from the session worker.
 */
package com.zalriza.dkp.al.android.eversafe;

/**
 * Static methods.
 */
public class EversafeUtil {

    public static final String getAndroidId() {
        return SessionTokenUpdateWorker.getAndroidId();
    }

}
