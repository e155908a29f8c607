package com.fenvolin.lib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the base framework's system utilities (not served by any registry).
 */
public final class SystemUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SystemUtils() {
    }

    /** Runs the task now when on the main thread, else posts it to the main thread. */
    public static void runInUIThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
