/*
 * Holds shared constants; the default cache size evaluates to 100.
 */
package com.zalriza.dkp.al.android.common.pdfview.util;

public interface Constants {

    public interface Cache {
        int DEFAULT_CACHE_SIZE = (int) Math.pow(10, 2);
    }

}
