package com.fenvolin.lib.utils;

import java.io.File;

/**
 * Stand-in for the base framework's file utilities (not served by any registry).
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** False for a null or empty path. */
    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
