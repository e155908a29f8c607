package com.billy.android.swipe;

import android.view.MotionEvent;

import com.billy.android.swipe.c.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside swipe library's consumer base type (not served by any registry; the
 * names are the obfuscated ones the project calls): something added to a {@link SmartSwipeWrapper}
 * that reacts to its touches and tells its listeners when a swipe starts, opens and closes.
 */
public abstract class b_2 {
    /** The direction passed to listeners: the consumer works from the left side. */
    public static final int DIRECTION_LEFT = 1;

    protected SmartSwipeWrapper wrapper;
    /** Set at the start of each move to the side it heads for: true from the start of an opening. */
    protected boolean open;
    private final List<a> listeners = new ArrayList<>();

    /** Adds a swipe listener. */
    public b_2 b(a listener) {
        listeners.add(listener);
        return this;
    }

    /** Whether the left side is open (or being opened). */
    public boolean I() {
        return open;
    }

    /** Whether the consumer is open (or being opened). */
    public boolean H() {
        return open;
    }

    /** Returns this consumer as the given type. */
    public <T extends b_2> T a(Class<T> type) {
        return type.cast(this);
    }

    protected void onAttach(SmartSwipeWrapper wrapper) {
        this.wrapper = wrapper;
    }

    protected void onDetach(SmartSwipeWrapper wrapper) {
        this.wrapper = null;
        open = false;
    }

    /** Called before the wrapper measures its children, with the wrapper's width. */
    protected void onMeasure(int width) {
    }

    protected boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    protected boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    protected void notifySwipeStart() {
        for (a listener : new ArrayList<>(listeners)) {
            listener.c(wrapper, this, DIRECTION_LEFT);
        }
    }

    protected void notifyOpened() {
        for (a listener : new ArrayList<>(listeners)) {
            listener.a(wrapper, this, DIRECTION_LEFT);
        }
    }

    protected void notifyClosed() {
        for (a listener : new ArrayList<>(listeners)) {
            listener.b(wrapper, this, DIRECTION_LEFT);
        }
    }
}
