package com.jalnelix.android.wdb.business.tool;

/**
 * Stand-in for the host app's number checks (not served by any registry).
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** True for a non-empty string of decimal digits only ("123"); false for null, "", "-1", "1.5". */
    public static boolean isDigits(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
