package com.billy.android.swipe;

import android.view.MotionEvent;

import com.billy.android.swipe.listener.SimpleSwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside swipe library's consumer base type (not served by any registry):
 * something added to a {@link SmartSwipeWrapper} that reacts to its touches and tells its listeners
 * when a swipe starts, opens and closes.
 */
public abstract class SwipeConsumer {
    /** The direction passed to listeners: the consumer works from the left side. */
    public static final int DIRECTION_LEFT = 1;

    protected SmartSwipeWrapper wrapper;
    /** Set at the start of each move to the side it heads for: true from the start of an opening. */
    protected boolean open;
    private final List<SimpleSwipeListener> listeners = new ArrayList<>();

    /** Adds a swipe listener. */
    public SwipeConsumer addListener(SimpleSwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Whether the left side is open (or being opened). */
    public boolean I() {
        return open;
    }

    /** Whether the consumer is open (or being opened). */
    public boolean isOpened() {
        return open;
    }

    /** Returns this consumer as the given type. */
    public <T extends SwipeConsumer> T as(Class<T> type) {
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
        for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
            listener.onSwipeStart(wrapper, this, DIRECTION_LEFT);
        }
    }

    protected void notifyOpened() {
        for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
            listener.onSwipeOpened(wrapper, this, DIRECTION_LEFT);
        }
    }

    protected void notifyClosed() {
        for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
            listener.onSwipeClosed(wrapper, this, DIRECTION_LEFT);
        }
    }
}
