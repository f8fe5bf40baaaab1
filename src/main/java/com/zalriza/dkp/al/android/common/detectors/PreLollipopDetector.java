/*
 * Finds the foreground package on older platforms from the running-task list, skipping the package
 * given by the literal.
 */
package com.zalriza.dkp.al.android.common.detectors;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PreLollipopDetector implements Detector {

    @Override
    public String detectForegroundPackage(Context context) {
        // < 5.0 Way...
        String topPackageName = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // Tasks are scanned in the order returned, and the first whose package resolves and is not
        // the excluded package ends the loop.
        for (int i = 0; i < runningTaskInfo.size(); i++) {
            String packageName = runningTaskInfo.get(i).topActivity.getPackageName();

            PackageInfo pkgInfo = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                pkgInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (pkgInfo != null) {
                String packageText = pkgInfo.applicationInfo.packageName;
                // The result is set before the exclusion check, so tasks [excluded, other] yield
                // other, while [excluded] alone yields the excluded package itself.
                topPackageName = packageText;

                if (packageText != null && !packageText.equals("com.zalriza.dkp.al.android")) {
                    break;
                }
            } else {
                // A package that cannot be resolved resets the result to empty, though a later
                // task may still set it.
                topPackageName = "";
            }
        }
        return topPackageName;
    }

}
