package com.qualator.configcenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import standin.Settings;

/**
 * Stand-in for the remote config center (not served by any registry): the values are the "config"
 * section of stubs/settings.json, read on every call, converted with fastjson to the asked type (a
 * bean, a Map, or a String: a string value as is, anything else as JSON text). null when the key
 * is absent.
 */
public class ConfigCenter {
    private static final ConfigCenter instance = new ConfigCenter();

    private ConfigCenter() {
    }

    public static ConfigCenter getInstance() {
        return instance;
    }

    public <T> T getConfigSync(Context context, String key, Class<T> type) {
        Object value = Settings.section("config").get(key);
        if (value == null) {
            return null;
        }
        if (type == String.class && value instanceof String) {
            return type.cast(value);
        }
        // Through JSON text, so callers never share the settings' objects.
        String text = JSON.toJSONString(value);
        return type == String.class ? type.cast(text) : JSON.parseObject(text, type);
    }
}
