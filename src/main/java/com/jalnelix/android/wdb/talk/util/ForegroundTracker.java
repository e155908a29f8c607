/*
 * Tracks whether the app is in the foreground by counting started activities and checking whether
 * the screen is interactive. onActivityStarted and onActivityStopped add or remove each activity
 * in a weak map and move a counter with it, so repeated starts or stops of the same activity count
 * once. isInBackground combines that counter with the PowerManager screen state. onActivityResumed
 * keeps a weak reference to the latest resumed activity for getResumedActivity. The callbacks only
 * run once the single instance is registered with the Application.
 */
package com.jalnelix.android.wdb.talk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.fenvolin.lib.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 应用前后台监听
 */

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static ForegroundTracker instance = new ForegroundTracker();
    private WeakReference<Activity> resumedActivity;

    private ForegroundTracker() {
    }

    /**
     * Read while the static instance is constructed, so UserInfoHelper.accountProvider must
     * already be set when this class is first loaded.
     */
    private Logger logger = UserInfoHelper.accountProvider.getLogger();

    private int activityCount = 0;
    /**
     * Keys are weak, so the map does not keep activities alive; membership decides whether a start
     * or stop changes activityCount.
     */
    private Map<Activity, String> activityMap = new WeakHashMap<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (!activityMap.containsKey(activity)) {
            activityMap.put(activity, activity.getLocalClassName());
            activityCount++;
            logger.d("background moniter--mActivityMap add activity : " + activityCount);
        } else {
            logger.d("background moniter--activity start and count : " + activityCount);
        }

        logger.d("background moniter--activity start : " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume and not cleared on pause, stop or destroy, so
        // getResumedActivity can return an activity that is no longer in front until it is
        // collected.
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (activityMap.containsKey(activity)) {
            activityMap.remove(activity);
            activityCount--;
            logger.d("background moniter--mActivityMap remove activity : " + activityCount);
            if(activityCount < 0){
                activityCount = 0;
            }
        }
        logger.d("background moniter--activity stop : " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    /**
     * 屏幕不可交互或没有已启动的 activity 时视为在后台
     * @param context 用于获取 PowerManager
     *
     * @return true 表示在后台
     */
    public boolean isInBackground(Context context) {
        boolean isScreenOn = true;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        // Example: screen on with two started activities gives false; screen off, or zero started
        // activities, gives true.
        return !isScreenOn || !(activityCount > 0);
    }

    public Activity getResumedActivity() {
        return resumedActivity != null ? resumedActivity.get() : null;
    }
}
