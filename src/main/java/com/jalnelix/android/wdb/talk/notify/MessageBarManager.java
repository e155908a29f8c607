/*
 * Shows at most one message bar at a time over the resumed activity. showMessage checks that the
 * app is in the foreground and has a resumed activity, builds a bar, and posts its display to the
 * main thread, where the previous bar is dismissed before the new one is recorded and shown.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jalnelix.android.wdb.talk.util.ForegroundTracker;

import java.lang.ref.WeakReference;

/**
 * 保证同一时间顶部提醒条仅出现一条
 *
 */
public class MessageBarManager {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static WeakReference<MessageBar> currentBar;


    private static void postShowBar(final MessageBar bar,
                                    @NonNull final Activity activity) {
        // Posting to the main looper lets showMessage be called from any thread, while all view
        // work happens on the UI thread.
        mainHandler.post(() -> showBar(bar, activity));
    }

    private static void showBar(MessageBar bar, Activity activity) {
        MessageBar currentBar = getCurrentBar();
        if (currentBar != null) {
            currentBar.dismiss();
        }
        // A weak reference keeps the manager from holding a removed bar or its activity alive;
        // once collected it reads as no current bar.
        MessageBarManager.currentBar = new WeakReference<>(bar);
        bar.show(activity);
    }

    private static MessageBar getCurrentBar() {
        return currentBar != null ? currentBar.get() : null;
    }

    /**
     * True means the bar was posted, not that it appeared; false covers a null context, a
     * background app, or no resumed activity.
     */
    public static boolean showMessage(Context context, MessageBean message) {
        if (context == null) return false;
        if (ForegroundTracker.instance.isInBackground(context)) return false;
        Activity activity = ForegroundTracker.instance.getResumedActivity();
        if (activity == null) return false;
        postShowBar(MessageBar.from(activity).setMessage(message), activity);
        return true;
    }


}
