/*
 * Converts between JSON text and nested Map<String, Object> trees with org.json. parseAttributes
 * walks an object's keys, recursing into nested objects and copying arrays into Lists.
 * getAttributesOfJson does the reverse for Maps and Lists, and getAttributesOfJsonStr serialises
 * its result.
 */
package com.jalnelix.android.wdb.talk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static Map<String, Object> parseAttributes(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Map<String, Object> returnMap = new HashMap<String, Object>();

        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = jsonObject.get(key);
                // A nested object is re-serialised and parsed again, so it comes back as its own
                // Map; elements inside arrays are not converted and stay JSONObject or JSONArray.
                if (value instanceof JSONObject) {
                    returnMap.put(key, parseAttributes(value.toString()));
                } else if (value instanceof JSONArray) {
                    JSONArray objectArray = (JSONArray) value;
                    List<Object> valueList = new ArrayList<Object>();
                    for (int i = 0; i < objectArray.length(); i++) {
                        valueList.add(objectArray.get(i));
                    }
                    returnMap.put(key, valueList);
                } else {
                    returnMap.put(key, jsonObject.get(key));
                }
            }
        } catch (Exception e) {
        }
        // On malformed JSON the exception is swallowed and the entries read so far, possibly none,
        // are returned; only empty input gives null.
        return returnMap;
    }

    public static String getAttributesOfJsonStr(Map<String, Object> attributes) {
        JSONObject object = getAttributesOfJson(attributes);
        return null == object ? "" : object.toString();
    }

    public static JSONObject getAttributesOfJson(Map<String, Object> attributes) {
        if (attributes == null || attributes.size() == 0) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            Set<String> set = attributes.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = attributes.get(key);
                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }
                // A nested Map recurses. An empty one yields null, and org.json's put with a null
                // value removes the key, so that key is left out.
                if (value instanceof Map<?, ?>) {
                    @SuppressWarnings("unchecked")
                    JSONObject object = getAttributesOfJson((Map<String, Object>) value);
                    jsonObject.put(key, object);
                } else if (value instanceof List<?>) {
                    List<?> listValue = (List<?>) value;
                    JSONArray jsonArray = new JSONArray();
                    for (Object object : listValue) {
                        jsonArray.put(object);
                    }
                    jsonObject.put(key, jsonArray);
                } else {
                    jsonObject.put(key, value);
                }
            }
            return jsonObject;
        } catch (Exception e) {
            // Any failure while building discards the whole object, which getAttributesOfJsonStr
            // then reports as an empty string.
            return null;
        }
    }
}
