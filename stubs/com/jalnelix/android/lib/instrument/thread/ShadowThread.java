package com.jalnelix.android.lib.instrument.thread;

/**
 * Stand-in for the platform thread instrumentation (not served by any registry): plain threads
 * with the names given.
 */
public final class ShadowThread {
    private ShadowThread() {
    }

    public static Thread newThread(Runnable task, String name) {
        return new Thread(task, name);
    }

    /** "prefix#name", or the name alone when it already starts with the prefix. */
    public static String makeThreadName(String name, String prefix) {
        if (name == null) {
            return prefix;
        }
        return name.startsWith(prefix) ? name : prefix + "#" + name;
    }
}
