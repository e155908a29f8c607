package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the plugin framework's activity delegate (not served by any registry). In the host
 * app it swaps the context, theme and activity starts of pages loaded from a plugin; here the
 * module is built into the app, so the context is returned as it is, getTheme has no replacement
 * (0) and the other calls do nothing.
 */
public class PluginPresenter {

    public PluginPresenter(Activity activity) {
    }

    public void onCreate() {
    }

    public Context createContext(Context base) {
        return base;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The theme to use instead of resid, or 0 for none. */
    public int getTheme(int resid) {
        return 0;
    }

    public void startActivityForResult(Intent intent) {
    }
}
