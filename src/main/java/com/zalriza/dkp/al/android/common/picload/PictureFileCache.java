/*
 * Maps image URLs to files in one cache directory, chosen at construction and created if absent.
 */
package com.zalriza.dkp.al.android.common.picload;

import android.content.Context;

import java.io.File;

public class PictureFileCache {

    private File cacheDir;

    public PictureFileCache(Context context, String cache_name) {
        // Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // Mounted external storage gets a cache_name subfolder; otherwise the internal cache
            // dir is used and cache_name is ignored.
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), cache_name);
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

    }

    public File getCacheFile(String url) {
        // Names the file by the URL's decimal hashCode, which may be negative.
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }

}
