package com.jalnelix.android.lib.popmenu;

import android.content.Context;

/**
 * Stand-in for the platform pop-menu library's density utility (not served by any registry).
 */
public final class DestinyUtil {
    private DestinyUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
