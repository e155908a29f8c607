/*
 * Lets one thread wait, with a timeout, for a value handed over by another thread, through a
 * blocking queue that holds at most one value.
 */
package com.jalnelix.android.wdb.talk.util;

import com.fenvolin.lib.log.Logger;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ThreadBlocker<E> {

    private BlockingQueue<E> queue;

    private static Map<String, ThreadBlocker> blockers = new ConcurrentHashMap<>();

    private Logger logger = UserInfoHelper.accountProvider.getLogger();

    private Thread blockedThread;
    public ThreadBlocker() {
        this.queue = new ArrayBlockingQueue<>(1);
    }

    public E block(long timeout) {
        try {
            blockedThread = Thread.currentThread();
            logger.i("ThreadBlocker will block curThread("+blockedThread.getName()+") " +timeout+"ms");
            // Returns null if the timeout passes with no value or the wait is interrupted.
            return  queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            logger.w("call unblock with return null or block thread error : " + e.toString());
        }
        return null;
    }

    public void unblock(E value) {
        if (value == null) {
            return;
        }

        // When the single slot is full the pending value is dropped and the offer retried, so the
        // newest value replaces one not yet taken; null is ignored because the queue cannot hold
        // it.
        while (!queue.offer(value)) {
            queue.poll();
        }
    }

}
