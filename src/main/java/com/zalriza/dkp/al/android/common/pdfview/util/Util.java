package com.zalriza.dkp.al.android.common.pdfview.util;

import android.content.Context;

public class Util {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
