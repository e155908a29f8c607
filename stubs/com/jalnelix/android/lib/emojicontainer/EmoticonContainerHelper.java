package com.jalnelix.android.lib.emojicontainer;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.Settings;

/**
 * Stand-in for the platform emoticon container (a Kotlin library, not served by any registry;
 * Java reaches it through Companion). Emoticon tags are written "[" U+2006 name U+2006 "]"; the
 * name-to-image map (an image file path or URL per name) is the optional "emoticons" section of
 * stubs/settings.json, empty when absent.
 */
public final class EmoticonContainerHelper {
    public static final Companion Companion = new Companion();
    private static final EmoticonContainerHelper INSTANCE = new EmoticonContainerHelper();

    private Map<String, String> emoticons;

    private EmoticonContainerHelper() {
    }

    public static final class Companion {
        private Companion() {
        }

        public EmoticonContainerHelper getInstance() {
            return INSTANCE;
        }
    }

    /** Loads the map once; later calls keep it. */
    public synchronized void fetchEmoticonMap(Context context) {
        if (emoticons != null) {
            return;
        }
        emoticons = new HashMap<>();
        JSONObject section = Settings.section("emoticons");
        for (String name : section.keySet()) {
            emoticons.put(name, section.getString(name));
        }
    }

    /** The image of a tag (or of a bare name); null when unknown or not fetched yet. */
    public synchronized String getEmoticonRes(String key) {
        if (emoticons == null || key == null) {
            return null;
        }
        String name = key;
        if (name.startsWith("[\u2006") && name.endsWith("\u2006]") && name.length() >= 4) {
            name = name.substring(2, name.length() - 2);
        }
        return emoticons.get(name);
    }
}
