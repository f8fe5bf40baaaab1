/*
 * Schedules a runnable for the next animation frame through PictureZoomSDK16 on API 16 and above,
 * and otherwise posts it after 16 ms.
 */
package com.zalriza.dkp.al.android.common.picviewhscroll;

import android.os.Build;
import android.view.View;

/*
* Compatible with sdk 16 below
 */
public class PictureZoomCompat {

    public static void postFrame(View view, Runnable runnable) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            PictureZoomSDK16.postOnAnimation(view, runnable);
        } else {
            view.postDelayed(runnable, 16);
        }
    }

}
