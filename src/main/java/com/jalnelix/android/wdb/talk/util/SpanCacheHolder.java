/*
 * Keeps up to 30 values keyed by CharSequence in an androidx LruCache, evicting the least recently
 * used entry beyond that. getInstance lazily creates one shared SpanCache, though the public
 * constructor also allows separate ones.
 */
package com.jalnelix.android.wdb.talk.util;

import androidx.collection.LruCache;

public class SpanCacheHolder {
    public static class SpanCache {
        private static SpanCache instance;
        private static int defaultCacheSize = 30;
        private LruCache<CharSequence, Object> cache;

        public SpanCache() {
            cache = new LruCache<CharSequence, Object>(defaultCacheSize);
        }

        public static SpanCache getInstance() {
            if (instance == null) {
                instance = new SpanCache();
            }
            return instance;
        }

        public void put(CharSequence key, Object value) {
            cache.put(key, value);
        }

        public Object get(CharSequence key) {
            return cache.get(key);
        }
    }
}
