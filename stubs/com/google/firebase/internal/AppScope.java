/*
 * Helper of the Firebase stand-ins (Firebase is not served on Maven Central). The real SDK keeps
 * one default app per process, set up with the Application; the stand-ins keep their state per
 * running Application object in the same way, so a new Application starts with fresh state.
 */
package com.google.firebase.internal;

import java.lang.reflect.Method;

public final class AppScope {
    private AppScope() {
    }

    /** The running Application (or null when there is none, e.g. in plain JVM code). */
    public static Object current() {
        try {
            Method m = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return m.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
