package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the buyer app's key-value store (not served by any registry): one
 * SharedPreferences file of the given context.
 */
public final class FileUtil {
    private static final String PREFS = "buyer_file_util";

    private FileUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean loadBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Returns "" for a key never saved. */
    public static String loadString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
