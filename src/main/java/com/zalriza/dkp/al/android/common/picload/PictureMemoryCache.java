/*
 * Keeps decoded bitmaps per URL behind soft references, so the garbage collector may drop them
 * under memory pressure.
 */
package com.zalriza.dkp.al.android.common.picload;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PictureMemoryCache {

    private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    public Bitmap getBitmap(String url) {

        if (!cache.containsKey(url)) {
            return null;
        } else {
            SoftReference<Bitmap> r = cache.get(url);
            // A present key can still yield null once its reference has been cleared, which
            // displayImage treats as a miss.
            return r.get();
        }

    }

    public void putBitmap(String url, Bitmap bm) {
        cache.put(url, new SoftReference<Bitmap>(bm));
    }

    public void clear() {
        cache.clear();
    }
}
