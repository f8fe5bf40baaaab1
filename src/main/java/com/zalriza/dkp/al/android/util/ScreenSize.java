/*
 * Reads the default display's pixel width and height once, in the constructor.
 */
package com.zalriza.dkp.al.android.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Calculate Screen Size
 */
public final class ScreenSize {

    public int width = 0;
    public int height = 0;

    public ScreenSize(WindowManager windowManager) {
        DisplayMetrics
                metrics = new DisplayMetrics();

        // The metrics object is filled in place by the display.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;
    }
}
