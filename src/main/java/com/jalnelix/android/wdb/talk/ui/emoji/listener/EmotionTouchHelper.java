package com.jalnelix.android.wdb.talk.ui.emoji.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends touches to the callback only while a long press is active.
 */
public class EmotionTouchHelper {

    /**
     * RecyclerView touch callback
     */
    public interface TouchCallback {
        /**
         * Called when RecyclerView has touch event.
         *
         * @param acquired     true if the touch is on an item, false otherwise.
         * @param view         the item view that is touched; null if touch event is not on any item.
         * @param itemPosition the position of item that is touched; -1 if view is null
         * @param event        touch event
         */
        void onItemTouched(boolean acquired, View view, int itemPosition, MotionEvent event);
    }

    private boolean inLongPress = false;

    /**
     * Passes the touch event to the callback while a long press is active.
     *
     * @param rv
     * @param motionEvent
     * @return true if touch event should be intercepted
     */
    public boolean handleTouch(RecyclerView rv, final MotionEvent motionEvent) {
        // Outside a long press, events are not intercepted, so the RecyclerView can scroll
        // normally.
        if (!inLongPress)
            return false;

        final View view = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // A touch between items is still consumed and reported with acquired false.
        if (view == null) {
            if (callback != null) {
                callback.onItemTouched(false, null, -1, motionEvent);
                return true;
            }
        }

        final int itemPosition = rv.getChildLayoutPosition(view);
        if (itemPosition < 0) {
            if (callback != null) {
                callback.onItemTouched(false, null, -1, motionEvent);
                return true;
            }
        }

        // Only down, move, up and cancel reach the callback; other actions return false.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (callback != null) {
                callback.onItemTouched(true, view, itemPosition, motionEvent);
                return true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (callback != null) {
                callback.onItemTouched(true, view, itemPosition, motionEvent);
                return true;
            }
        }
        return false;
    }

    public void setInLongPress(boolean inLongPress) {
        this.inLongPress = inLongPress;
        // Static, so a call from any instance sets the value for all.
        scrollEnabled = !inLongPress;
    }

    private static boolean scrollEnabled = true;

    public boolean isInLongPress() {
        return inLongPress;
    }

    public static boolean isDownOrMove(MotionEvent e) {
        return e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE;
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    private TouchCallback callback;
}
