package com.zalriza.dkp.al.android.common.audioplayer.file;

import android.app.Activity;
import android.os.Environment;

import com.zalriza.dkp.al.android.common.dirdelete.DirectoryCleaner;

import java.io.File;

/**
 * The audio player's temporary folder transbox/audio, on mounted external storage or else in the
 * app's files (the same choice as AudioPlayerActivity's temp file).
 */
public class FileUtils {

    private static File directory(Activity activity) {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception ex) {}
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return new File(Environment.getExternalStorageDirectory(), "transbox/audio");
        }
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
