package com.jalnelix.android.wdb.business.tool;

import java.util.HashMap;

/**
 * Stand-in for the host app's tracking-parameter map (not served by any registry): a String map
 * that stores a null value as "", so the trackers it is handed to never see a null.
 */
public class NullMap extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        return super.put(key, value == null ? "" : value);
    }
}
