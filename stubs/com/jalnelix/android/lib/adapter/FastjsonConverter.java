/*
 * Wraps fastjson: a parse failure is logged and gives null.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.jalnelix.android.lib.adaptee.JSONConverter;

/**
 * Stand-in for the platform's fastjson-backed JSON converter (not served by any registry).
 */
public class FastjsonConverter implements JSONConverter {
    @Override
    public <T> T parseToObject(Class<T> clazz, String json) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            Log.w("FastjsonConverter", "can't parse as " + clazz.getName() + ": " + json, e);
            return null;
        }
    }

    public String toFormatJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
