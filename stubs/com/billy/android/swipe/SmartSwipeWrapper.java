package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside swipe library's wrapper view (not served by any registry): a
 * FrameLayout put around an activity's content (see {@link SmartSwipe#wrap}) that lays out and hands
 * touches to the consumers added to it.
 */
public class SmartSwipeWrapper extends FrameLayout {
    private final List<SwipeConsumer> consumers = new ArrayList<>();

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    /** Attaches the consumer to this wrapper and returns it, for chaining (e.g. adding a listener). */
    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumers.add(consumer);
        consumer.onAttach(this);
        return consumer;
    }

    public void removeConsumer(SwipeConsumer consumer) {
        if (consumers.remove(consumer)) {
            consumer.onDetach(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (SwipeConsumer consumer : consumers) {
            consumer.onMeasure(MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        for (SwipeConsumer consumer : consumers) {
            intercept |= consumer.onInterceptTouchEvent(ev);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        for (SwipeConsumer consumer : consumers) {
            handled |= consumer.onTouchEvent(ev);
        }
        return handled;
    }
}
