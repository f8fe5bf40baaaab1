package com.zalriza.dkp.al.android.common.audioplayer.file;

import android.app.Activity;

import com.zalriza.dkp.al.android.common.dirdelete.DirectoryCleaner;

import java.io.File;

/**
 * The audio player's temporary folder transbox/audio, in the app's files whether or not external
 * storage is mounted (the same place as AudioPlayerActivity's temp file).
 */
public class FileUtils {

    private static File directory(Activity activity) {
        return new File(activity.getFilesDir(), "transbox/audio");
    }

    public static void prepareTempDirectory(Activity activity) {
        try {
            directory(activity).mkdirs();
        } catch (Exception ex) {}
    }

    public static void clearTempDirectory(Activity activity) {
        try {
            File dir = directory(activity);
            new DirectoryCleaner(dir).clean();
            dir.delete();
        } catch (Exception ex) {}
    }
}
