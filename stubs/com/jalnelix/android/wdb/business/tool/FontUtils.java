package com.jalnelix.android.wdb.business.tool;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Stand-in for the host app's font helper (not served by any registry).
 */
public final class FontUtils {
    private FontUtils() {
    }

    /** Gives the view's current font the style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
    public static void changeViewFont(TextView view, int style) {
        view.setTypeface(Typeface.create(view.getTypeface(), style));
    }
}
