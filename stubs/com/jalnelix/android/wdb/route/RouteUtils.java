package com.jalnelix.android.wdb.route;

import android.content.Context;
import android.net.Uri;

import com.fenvolin.nav.Nav;

import java.util.Map;

/**
 * Stand-in for the host app's route helper (not served by any registry): builds route URLs
 * ("app://wdb/<route>?<params>") and opens them with Nav.
 */
public final class RouteUtils {
    private RouteUtils() {
    }

    /** The URL of the named route, the params (null values left out) as its query, in map order. */
    public static String getRouteURL(String route, Map<String, Object> params) {
        Uri.Builder builder = new Uri.Builder().scheme("app").authority("wdb").appendPath(route);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        return builder.build().toString();
    }

    public static void route(Context context, String url) {
        Nav.from(context).toUri(url);
    }
}
