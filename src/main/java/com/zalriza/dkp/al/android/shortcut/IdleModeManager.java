package com.zalriza.dkp.al.android.shortcut;

/**
 * Whether the shortcut has been idle: setIdle marks the time of the last activity, and isIdle
 * tells whether IDLE_AFTER_MS have passed since.
 */
public final class IdleModeManager {

    static final long IDLE_AFTER_MS = 5000;

    private long lastActive = System.currentTimeMillis();

    public final void setIdle() {
        lastActive = System.currentTimeMillis();
    }

    public final boolean isIdle() {
        return System.currentTimeMillis() - lastActive >= IDLE_AFTER_MS;
    }
}
