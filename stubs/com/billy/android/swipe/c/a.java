package com.billy.android.swipe.c;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.b_2;

/**
 * Stand-in for the outside swipe library's swipe listener (not served by any registry; the names
 * are the obfuscated ones the project calls). Every method does nothing; override the ones needed.
 */
public class a {

    /** A swipe (drag or programmatic open/close) starts. */
    public void c(SmartSwipeWrapper wrapper, b_2 consumer, int direction) {
    }

    /** The consumer has opened. */
    public void a(SmartSwipeWrapper wrapper, b_2 consumer, int direction) {
    }

    /** The consumer has closed. */
    public void b(SmartSwipeWrapper wrapper, b_2 consumer, int direction) {
    }
}
