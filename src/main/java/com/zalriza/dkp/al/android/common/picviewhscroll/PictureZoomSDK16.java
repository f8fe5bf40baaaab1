package com.zalriza.dkp.al.android.common.picviewhscroll;

import android.annotation.TargetApi;
import android.view.View;

/**
 * API 16+ part of PictureZoomCompat.
 */
@TargetApi(16)
public class PictureZoomSDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
