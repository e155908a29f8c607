package com.jalnelix.android.lib.instrument.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform thread instrumentation (not served by any registry): real executors
 * whose threads carry the name given.
 */
public final class ShadowExecutors {
    private ShadowExecutors() {
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(named(name));
    }

    /** The factory's threads are used as it makes them (it names them itself). */
    public static ExecutorService newSingleThreadExecutor(ThreadFactory factory, String name) {
        return Executors.newSingleThreadExecutor(factory);
    }

    public static ExecutorService newCachedThreadPool(String name) {
        return Executors.newCachedThreadPool(named(name));
    }

    /** Threads named "name#1", "name#2", ... */
    private static ThreadFactory named(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                return ShadowThread.newThread(task, ShadowThread.makeThreadName(String.valueOf(count.incrementAndGet()), name));
            }
        };
    }
}
