package com.jalnelix.android.lib.ut;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform tracking ("UT") library (not served by any registry): every reported
 * event is kept in memory in order (read it with events()) and logged under the tag "WDUT". The
 * current page is the simple class name of the resumed activity, known once the host has called
 * init(Application).
 */
public final class WDUT {
    private static final String TAG = "WDUT";
    private static final List<Event> EVENTS = new ArrayList<>();
    private static volatile String curPage;
    private static Application application;
    private static String cuid;
    private static String suid;

    private WDUT() {
    }

    /** One reported event. type is "click", "exposure" or "pageProperty". */
    public static final class Event {
        public final String type;
        public final String name;
        public final String page;
        public final String arg;
        public final Map<String, Object> args;

        Event(String type, String name, String page, String arg, Map<?, ?> args) {
            this.type = type;
            this.name = name;
            this.page = page;
            this.arg = arg;
            Map<String, Object> copy = new LinkedHashMap<>();
            if (args != null) {
                for (Map.Entry<?, ?> entry : args.entrySet()) {
                    copy.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            this.args = Collections.unmodifiableMap(copy);
        }

        @Override
        public String toString() {
            return type + " " + name + " page=" + page + (arg != null ? " arg=" + arg : "") + " " + args;
        }
    }

    /** Host set-up: follows the resumed activity as the current page and keeps the ids stored. */
    public static synchronized void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                curPage = activity.getClass().getSimpleName();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The events reported so far, oldest first. */
    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void trackClickEvent(String event) {
        report(new Event("click", event, curPage, null, null));
    }

    public static void trackClickEvent(String event, Map<String, ?> args) {
        report(new Event("click", event, curPage, null, args));
    }

    public static void trackClickEvent(String event, Map args, String page, String arg) {
        report(new Event("click", event, page, arg, args));
    }

    public static void trackExposure(Map args, String page, String event) {
        report(new Event("exposure", event, page, null, args));
    }

    /** Null before init or before any activity has resumed. */
    public static String getCurPage() {
        return curPage;
    }

    /** Reported as a "pageProperty" event named after the page's class. */
    public static void appendPageProperty(Object page, Map props) {
        report(new Event("pageProperty", page.getClass().getSimpleName(), curPage, null, props));
    }

    public static synchronized String getCUIDSync() {
        if (cuid == null) {
            cuid = storedId("cuid");
        }
        return cuid;
    }

    public static synchronized String getSUIDSync() {
        if (suid == null) {
            suid = storedId("suid");
        }
        return suid;
    }

    private static void report(Event event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        Log.d(TAG, event.toString());
    }

    /** A random id, kept in the app's preferences after init so it survives restarts. */
    private static String storedId(String key) {
        if (application == null) {
            return UUID.randomUUID().toString();
        }
        SharedPreferences prefs = application.getSharedPreferences("wdut", Application.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
