package kr.co.zalvevik.eversafe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps Eversafe attached while one of the app's activities is in the foreground: start() when
 * the first one starts, stop() when the last one stops.
 */
public class EversafeLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    public static final EversafeLifecycleCallback instance = new EversafeLifecycleCallback();

    private int startedCount = 0;

    private EversafeLifecycleCallback() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            EversafeHelper.getInstance().start();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            EversafeHelper.getInstance().stop();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
