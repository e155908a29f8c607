package com.fenvolin.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import standin.Settings;

/**
 * Stand-in for the base framework's URL router (not served by any registry). A URL whose last path
 * segment (or host, when it has no path) names a route of the "routes" section of
 * stubs/settings.json starts that route's activity, with the URL as the intent's data (its query
 * carries the page params) plus the extras given. Any other URL (web pages, pages of the host app
 * or of other apps) belongs outside this module: it is recorded in openedUrls() and logged, not
 * opened.
 */
public class Nav {
    private static final String TAG = "Nav";
    private static final List<String> OPENED_URLS = new ArrayList<>();

    private final Context context;
    private Bundle extras;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public Nav withExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /** True when a route's activity was started; false for a null or empty URL. */
    public boolean toUri(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        return toUri(Uri.parse(url));
    }

    public boolean toUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String className = routeClass(uri);
        if (className == null) {
            Log.i(TAG, "outside page, not opened: " + uri);
            synchronized (OPENED_URLS) {
                OPENED_URLS.add(uri.toString());
            }
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(context, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i(TAG, "route " + uri + " -> " + className);
        context.startActivity(intent);
        return true;
    }

    /** The URLs of outside pages asked for so far, oldest first. */
    public static List<String> openedUrls() {
        synchronized (OPENED_URLS) {
            return new ArrayList<>(OPENED_URLS);
        }
    }

    private static String routeClass(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return null;
        }
        String name = uri.getLastPathSegment();
        if (name == null) {
            name = uri.getHost();
        }
        return name == null ? null : Settings.section("routes").getString(name);
    }
}
