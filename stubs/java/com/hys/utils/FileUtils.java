/*
 * Stand-in for the file helpers of com.hys.utils, which no registry serves: the external storage
 * root and deleting files and folders.
 */
package com.hys.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /** External storage root, ending in "/". */
    public String rootPath;

    public FileUtils() {
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
