package com.fenvolin.lib.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Stand-in for the base framework's image utilities (not served by any registry).
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The rotation (0, 90, 180 or 270) in the image file's EXIF orientation; 0 when unreadable. */
    public static int getImgRotatedDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
