package com.fenvolin.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the base framework's date utilities (not served by any registry).
 */
public final class DateUtils {
    private DateUtils() {
    }

    /** Formats epoch millis as "yyyy-MM-dd HH:mm:ss" in the default time zone. */
    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
