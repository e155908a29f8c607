/*
 * Turns a long press on a RecyclerView into pressed-item callbacks as the finger slides across
 * items. A gesture detector sees every intercepted event and sets longPressed. While that flag is
 * set, EmotionTouchHelper claims events and routes them back into onItemTouched. That method
 * reports each newly pressed position, and on release or cancel it clears the state and calls
 * onCancel.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class EmotionTouchListener extends RecyclerView.SimpleOnItemTouchListener implements EmotionTouchHelper.TouchCallback {

    private GestureDetectorCompat gestureDetector;
    private EmotionTouchHelper touchHelper;
    private EmotionItemListener listener;

    private int pressedPosition = -1;

    private boolean longPressed;

    public EmotionTouchListener(final RecyclerView recyclerView, EmotionItemListener listener) {
        touchHelper = new EmotionTouchHelper();
        touchHelper.setCallback(this);
        this.listener = listener;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                touchHelper.setInLongPress(longPressed);
                // Replays the triggering event so the item under the finger is reported at once
                // rather than on the next move.
                onTouchEvent(recyclerView, e);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        //长按后，long pressed为true
        gestureDetector.onTouchEvent(e);
        // Re-syncs the helper with longPressed, which onItemTouched clears when a press ends.
        touchHelper.setInLongPress(longPressed);
        // Returning true intercepts the gesture, so RecyclerView stops scrolling and sends the
        // following events to onTouchEvent.
        if (touchHelper.handleTouch(rv, e))
            return true;
        return false;
    }

    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        touchHelper.setInLongPress(touchHelper.isInLongPress());
        touchHelper.handleTouch(rv, e);
    }

    @Override
    public void onItemTouched(boolean acquired, View view, int itemPosition, MotionEvent event) {
        if (EmotionTouchHelper.isDownOrMove(event)) {
            // Comparing with pressedPosition makes onItemPressed fire once per item entered, not
            // on every move.
            if (acquired && pressedPosition != itemPosition) {
                pressedPosition = itemPosition;
                if (listener != null) {
                    listener.onItemPressed(view, itemPosition);
                }
            }
        } else {
            // Any other action, such as up or cancel, ends the press and resets the state so the
            // next long press starts fresh.
            pressedPosition = -1;
            longPressed = false;
            touchHelper.setInLongPress(longPressed);
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
