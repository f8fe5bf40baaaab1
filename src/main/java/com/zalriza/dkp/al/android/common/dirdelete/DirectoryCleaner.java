/*
 * Empties a directory by deleting everything under it depth first, while leaving the directory
 * itself in place.
 */
package com.zalriza.dkp.al.android.common.dirdelete;

import java.io.File;

public class DirectoryCleaner {

    private final File directory;

    public DirectoryCleaner(File directory) {
        this.directory = directory;
    }

    public void clean() {
        try {
            // A null, missing or non-directory target makes this a silent no-op.
            if (directory == null || !directory.exists() || !directory.isDirectory()) {
                return;
            }
            File[] all = directory.listFiles();
            for (File each: all) {
                deleteRecursively(each);
            }
        } catch (Exception e) {}
    }

    private void deleteRecursively(File file) {
        try {
            // Children are deleted first because File.delete fails on a non-empty directory; an
            // exception stops only the current subtree, so a run can leave some entries behind.
            if (file.isDirectory()) {
                File[] all = file.listFiles();
                for (File each: all) {
                    deleteRecursively(each);
                }
            }
            file.delete();
        } catch (Exception e) {}
    }
}
