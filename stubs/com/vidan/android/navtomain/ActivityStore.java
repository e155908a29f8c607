package com.vidan.android.navtomain;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the host app's "back to main screen" activity tracker (not served by any
 * registry). The host's main screen is not part of this module: closing the last screen of a task
 * is only logged.
 */
public final class ActivityStore {
    private static final String TAG = "ActivityStore";

    private ActivityStore() {
    }

    /** Called after finish(): logs when the finished activity was its task's root. */
    public static void detectAppTask(Activity activity) {
        if (activity.isTaskRoot()) {
            Log.i(TAG, activity.getClass().getSimpleName() + " closed its task; the host's main screen is not opened");
        }
    }

    /** Called when the activity starts another one. */
    public static void recordStartNext(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + " starts a next activity");
    }
}
