package com.fenvolin.qualator.buyer.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.fenvolin.Globals;

/**
 * Stand-in for the buyer app's debug-flag utility (not served by any registry): debug means the
 * running app is debuggable (false before Globals has an Application).
 */
public final class BPluginDebugUtil {
    private BPluginDebugUtil() {
    }

    public static boolean isDebug() {
        Application app = Globals.getApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
