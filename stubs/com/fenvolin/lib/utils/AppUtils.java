package com.fenvolin.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the base framework's app utilities (not served by any registry): background
 * execution and the app's version name.
 */
public final class AppUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AppUtils() {
    }

    /** Runs the task on a shared background pool. */
    public static void asynExecute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** The package's versionName, or "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
