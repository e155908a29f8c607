package com.fenvolin.lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the base framework's HTTP utilities (not served by any registry).
 */
public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * The URL's query parameters in order, decoded. A value that reads as a decimal number comes
     * back as a Float (the caller casts the image size params "w"/"h" to Float), any other as a
     * String. Empty map for a null URL or one without a query.
     */
    public static Map<String, Object> parseParamsFromUrlToMap(String url) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        int question = url.indexOf('?');
        if (question < 0) {
            return params;
        }
        for (String pair : url.substring(question + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            params.put(key, value.matches("-?\\d+(\\.\\d+)?") ? (Object) Float.valueOf(value) : value);
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
