package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.graphics.Typeface;

import com.fenvolin.Globals;

/**
 * Stand-in for the host app's general helpers (not served by any registry): the application
 * context, screen width, the price font and dp conversion.
 */
public final class AppUtil {
    private static Context appContext;
    private static Typeface priceTypeface;

    private AppUtil() {
    }

    /** Host set-up: the application context. Without it, Globals.getApplication() is used. */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext != null ? appContext : Globals.getApplication();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The font prices are shown in (the host ships no font file here: a condensed bold system face). */
    public static Typeface getmPriceTypeface() {
        if (priceTypeface == null) {
            priceTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return priceTypeface;
    }

    public static final class DensityUtil {
        private DensityUtil() {
        }

        public static int dip2px(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
