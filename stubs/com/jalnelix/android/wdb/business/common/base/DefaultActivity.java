package com.jalnelix.android.wdb.business.common.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host app's base activity (not served by any registry). Pages are opened by
 * route URLs; mParams holds the query parameters of the URL the activity was started with (the
 * intent's data) merged with the intent's String extras, an extra winning over a query parameter
 * of the same name. It is filled before a subclass's onCreate work and never null.
 */
public class DefaultActivity extends AppCompatActivity {

    protected Map<String, String> mParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mParams = readParams(getIntent());
        super.onCreate(savedInstanceState);
    }

    /** Re-reads mParams from a new intent (for example the one given to onNewIntent). */
    protected void initParamAndFragment(Intent intent) {
        mParams = readParams(intent);
    }

    /** The path of the route URL the intent carries ("/talk_chat" for "app://wdb/talk_chat?..."), or null. */
    protected String getPath(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data == null ? null : data.getPath();
    }

    private static Map<String, String> readParams(Intent intent) {
        Map<String, String> params = new HashMap<>();
        if (intent == null) {
            return params;
        }
        Uri data = intent.getData();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    params.put(key, (String) value);
                }
            }
        }
        return params;
    }
}
