/*
 * Finds the app most recently moved to the foreground by replaying system usage events.
 */
package com.zalriza.dkp.al.android.common.detectors;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

public class LollipopDetector implements Detector {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String detectForegroundPackage(Context context) {
        String topPackageName = "";

        // Returns null, not an empty string, when usage access is not granted, so callers can tell
        // a missing permission apart from no match.
        if (!Utils.hasUsageStatsPermission(context)) {
            return null;
        }

        UsageStatsManager usage =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long time = System.currentTimeMillis();
        // The window is the last 30 minutes: 1000 * 60 * 30 = 1,800,000 ms before now.
        UsageEvents usageEvents = usage.queryEvents(time - 1000 * 60 * 30, time);
        // One Event object is reused, and each getNextEvent call refills it.
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                String foregroundPackage = event.getPackageName();
                // Later events overwrite earlier ones, so the last foreground event not from the
                // package in the literal wins; if none qualifies, the empty string is returned.
                if (foregroundPackage != null && !foregroundPackage.equals("com.zalriza.dkp.al.android")) {
                    topPackageName = foregroundPackage;
                }
            }
        }

        return topPackageName;
    }

}
