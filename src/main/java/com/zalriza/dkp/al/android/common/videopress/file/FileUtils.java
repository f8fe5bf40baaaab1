/*
 * Creates and empties the transbox/videocompress working tree, with its compressedvideo and temp
 * subdirectories, choosing the storage root from the external storage state. A mounted card uses
 * the external storage directory, and any other reported state uses the app's private files
 * directory. A null state, which is also what results when reading the state throws, covers both
 * roots. Both methods take the same three-way decision, so clearDirectories reaches what
 * createDirectories made as long as the storage state has not changed between the calls. Failures
 * are caught and dropped and never reach the caller.
 */
package com.zalriza.dkp.al.android.common.videopress.file;

import android.content.Context;
import android.os.Environment;

import com.zalriza.dkp.al.android.common.dirdelete.DirectoryCleaner;

import java.io.File;

public class FileUtils {

    /**
     * mkdirs creates missing parents and returns false when the directory already exists, so
     * repeated calls are harmless; its result is not checked.
     */
    public static void createDirectories(Context context) {
        String extState = null;
        try {
            extState = Environment.getExternalStorageState();
        } catch (Exception ex) {}

        // With a null state, both the external and the private tree are created, each in its own
        // try, so a failure on external storage still lets the private tree be made.
        if ( extState == null ) {
            try {
                // Within one try, an exception on the first mkdirs skips the two subdirectories of
                // that root.
                new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress").mkdirs();
                new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/compressedvideo/").mkdirs();
                new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/temp/").mkdirs();
            } catch (Exception ex) {}

            try {
                new File(context.getFilesDir(),File.separator+"transbox/videocompress").mkdirs();
                new File(context.getFilesDir(),File.separator+"transbox/videocompress/compressedvideo/").mkdirs();
                new File(context.getFilesDir(),File.separator+"transbox/videocompress/temp/").mkdirs();
            } catch (Exception ex) {}
        } else if (Environment.MEDIA_MOUNTED.equals(extState)) {
            try {
                new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress").mkdirs();
                new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/compressedvideo/").mkdirs();
                new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/temp/").mkdirs();
            } catch (Exception ex) {}
        } else {
            try {
                new File(context.getFilesDir(),File.separator+"transbox/videocompress").mkdirs();
                new File(context.getFilesDir(),File.separator+"transbox/videocompress/compressedvideo/").mkdirs();
                new File(context.getFilesDir(),File.separator+"transbox/videocompress/temp/").mkdirs();
            } catch (Exception ex) {}
        }
    }

    /**
     * For each path, DirectoryCleaner runs first and File.delete then removes the directory, which
     * succeeds only when it is empty; a false return from delete is ignored. With a mounted card,
     * for example, external transbox/videocompress is handled first, then compressedvideo and temp
     * under it.
     */
    public static void clearDirectories( Context context) {
        File file = null;
        String extState = null;
        try {
            extState = Environment.getExternalStorageState();
        } catch (Exception ex) {}

        // A null state clears all six paths across both roots, mirroring createDirectories.
        if ( extState == null ) {
            // Each path has its own try, so an exception on one does not stop the rest.
            try {
                file = new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/compressedvideo/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/temp/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(context.getFilesDir(),File.separator+"transbox/videocompress");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(context.getFilesDir(),File.separator+"transbox/videocompress/compressedvideo/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(context.getFilesDir(),File.separator+"transbox/videocompress/temp/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}
        } else if (Environment.MEDIA_MOUNTED.equals(extState)) {
            try {
                file = new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/compressedvideo/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(Environment.getExternalStorageDirectory(),File.separator+"transbox/videocompress/temp/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}
        } else {
            // Any state other than mounted or null touches only the private files-directory tree;
            // anything under external storage is left as it is.
            try {
                file = new File(context.getFilesDir(),File.separator+"transbox/videocompress");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(context.getFilesDir(),File.separator+"transbox/videocompress/compressedvideo/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {}

            try {
                file = new File(context.getFilesDir(),File.separator+"transbox/videocompress/temp/");
                new DirectoryCleaner(file).clean();
                file.delete();
            } catch (Exception ex) {

            }
        }
    }
}
