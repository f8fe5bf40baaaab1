/*
 * Picks a foreground-app detector once, at construction, by platform level: the usage-events
 * detector on Lollipop or later, otherwise the running-task detector. getForegroundPackage passes
 * the context straight to that detector.
 */
package com.zalriza.dkp.al.android.common.detectors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppChecker {

    int pollIntervalMs = 1000;
    Detector detector;
    Map<String, Object> cache = new HashMap<String, Object>();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppChecker() {
        if (Utils.isLollipopOrLater()) {
            detector = new LollipopDetector();
        } else {
            detector = new PreLollipopDetector();
        }
    }

    public String getForegroundPackage(Context context) {
        return detector.detectForegroundPackage(context);
    }

}
