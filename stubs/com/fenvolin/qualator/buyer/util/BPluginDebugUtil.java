package com.fenvolin.qualator.buyer.util;

import standin.Settings;

/**
 * Stand-in for the buyer app's debug-flag utility (not served by any registry): debug is the
 * "debug" setting of stubs/settings.json, read on every call.
 */
public final class BPluginDebugUtil {
    private BPluginDebugUtil() {
    }

    public static boolean isDebug() {
        return Settings.get().getBooleanValue("debug");
    }
}
