package com.billy.android.swipe.listener;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

/**
 * Stand-in for the outside swipe library's swipe listener (not served by any registry). Every
 * method does nothing; override the ones needed.
 */
public class SimpleSwipeListener {

    /** A swipe (drag or programmatic open/close) starts. */
    public void onSwipeStart(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
    }

    /** The consumer has opened. */
    public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
    }

    /** The consumer has closed. */
    public void onSwipeClosed(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
    }
}
