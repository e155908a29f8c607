package com.jalnelix.android.wdb.business.tool;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the host app's JSON helper (not served by any registry), backed by fastjson.
 */
public final class FastJsonUtil {
    private FastJsonUtil() {
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
