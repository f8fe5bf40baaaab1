/*
 * Common contract for the two platform-specific foreground package lookups that AppChecker chooses
 * between.
 */
package com.zalriza.dkp.al.android.common.detectors;

import android.content.Context;

public interface Detector {

    String detectForegroundPackage(Context context);

}
