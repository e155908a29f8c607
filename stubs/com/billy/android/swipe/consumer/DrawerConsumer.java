package com.billy.android.swipe.consumer;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

/**
 * Stand-in for the outside swipe library's drawer consumer (not served by any registry): a left
 * drawer that lies over the wrapped content, 85% of its width, with a scrim under it over the rest.
 * It is opened by {@link #smoothLeftOpen()} or by a drag from the left edge (while enabled), closed
 * by {@link #smoothClose()}, a drag to the left or a tap beside it.
 * Moves are instant (no animation); listeners hear start, then opened or closed.
 */
public class DrawerConsumer extends SwipeConsumer {
    private static final float WIDTH_RATIO = 0.85f;
    private static final int EDGE_DP = 20;

    private View drawerView;
    private View scrim;
    private int scrimColor = 0x4D000000;
    private boolean enabled = true;

    private float downX;
    private float downY;
    private boolean candidate;
    private boolean dragging;
    private float dragStartShown;
    private float shown;

    /** Sets the drawer's view (call before adding the consumer to a wrapper). */
    public DrawerConsumer setLeftDrawerView(View drawerView) {
        this.drawerView = drawerView;
        return this;
    }

    /** Lets a drag from the left edge open the drawer. */
    public DrawerConsumer enableLeft() {
        enabled = true;
        return this;
    }

    /** Stops drags from the left edge opening the drawer; smoothLeftOpen() still opens it. */
    public DrawerConsumer disableLeft() {
        enabled = false;
        return this;
    }

    /** Sets the color of the scrim over the content beside the open drawer (0: none). */
    public DrawerConsumer d(int scrimColor) {
        this.scrimColor = scrimColor;
        if (scrim != null) {
            scrim.setBackgroundColor(scrimColor);
        }
        return this;
    }

    /** Opens the drawer. */
    public void smoothLeftOpen() {
        if (wrapper == null || drawerView == null || open) {
            return;
        }
        dragging = false;
        open = true;
        notifySwipeStart();
        settle(true);
    }

    /** Closes the drawer. */
    public void smoothClose() {
        if (wrapper == null || drawerView == null || !open) {
            return;
        }
        dragging = false;
        open = false;
        notifySwipeStart();
        settle(false);
    }

    @Override
    protected void onAttach(SmartSwipeWrapper wrapper) {
        super.onAttach(wrapper);
        if (drawerView == null) {
            return;
        }
        scrim = new View(wrapper.getContext());
        scrim.setBackgroundColor(scrimColor);
        // Takes the taps beside the open drawer, so they don't reach the content under it.
        scrim.setClickable(true);
        wrapper.addView(scrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(drawerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        hide();
    }

    @Override
    protected void onDetach(SmartSwipeWrapper wrapper) {
        if (drawerView != null) {
            wrapper.removeView(scrim);
            wrapper.removeView(drawerView);
            scrim = null;
        }
        dragging = false;
        super.onDetach(wrapper);
    }

    @Override
    protected void onMeasure(int width) {
        if (drawerView != null) {
            drawerView.getLayoutParams().width = (int) (width * WIDTH_RATIO);
        }
    }

    @Override
    protected boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    protected boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || candidate;
    }

    /** Follows one gesture over the wrapper; returns true while it drags the drawer. */
    private boolean track(MotionEvent ev) {
        if (wrapper == null || drawerView == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        int slop = ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                float edge = EDGE_DP * wrapper.getResources().getDisplayMetrics().density;
                candidate = open || (enabled && downX <= edge);
                break;
            case MotionEvent.ACTION_MOVE:
                if (candidate && !dragging && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)
                        && (open ? dx < 0 : dx > 0)) {
                    dragging = true;
                    dragStartShown = open ? drawerWidth() : 0;
                    open = !open;
                    notifySwipeStart();
                }
                if (dragging) {
                    place(Math.max(0, Math.min(drawerWidth(), dragStartShown + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    open = shown > drawerWidth() / 2f;
                    settle(open);
                } else if (candidate && open && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getX() > drawerWidth() && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                    smoothClose();
                }
                candidate = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    private void settle(boolean opened) {
        if (opened) {
            place(drawerWidth());
            notifyOpened();
        } else {
            hide();
            notifyClosed();
        }
    }

    /** Shows the drawer with {@code px} of its width on screen. */
    private void place(float px) {
        shown = px;
        scrim.setVisibility(View.VISIBLE);
        drawerView.setVisibility(View.VISIBLE);
        drawerView.setTranslationX(px - drawerWidth());
    }

    private void hide() {
        shown = 0;
        scrim.setVisibility(View.GONE);
        drawerView.setVisibility(View.GONE);
    }

    private int drawerWidth() {
        return (int) (wrapper.getWidth() * WIDTH_RATIO);
    }
}
