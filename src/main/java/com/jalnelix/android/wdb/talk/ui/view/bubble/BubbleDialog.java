package com.jalnelix.android.wdb.talk.ui.view.bubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.talk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog showing a bubble (BubbleLayout holding a content view) with its arrow pointing at a
 * clicked view, above or below it. The window covers the screen; a touch outside the bubble
 * cancels it. The bubble pops in and out with the wdb_talk_pop_show / wdb_talk_pop_disappear
 * animations.
 */
public class BubbleDialog extends Dialog {

    /**
     * Where the bubble goes relative to the clicked view.
     */
    public enum Position {
        /**
         * Above it, arrow pointing down.
         */
        TOP,
        /**
         * Below it, arrow pointing up.
         */
        BOTTOM
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BubbleLayout bubbleLayout;
    private View contentView;
    private View clickedView;
    private boolean transparentBackground;
    private Auto auto;
    private int offsetY;
    private List<Position> positions = new ArrayList<>(Arrays.asList(Position.TOP));
    private boolean alignRight;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int margin;
    private boolean dismissing;

    public BubbleDialog(Context context) {
        super(context, R.style.wdb_talk_bubble_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
        return this;
    }

    /**
     * The view shown inside the bubble.
     */
    public BubbleDialog addContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /**
     * The view the arrow points at.
     */
    public BubbleDialog setClickedView(View clickedView) {
        this.clickedView = clickedView;
        return this;
    }

    /**
     * No dimming behind the dialog: only the bubble is seen.
     */
    public BubbleDialog setTransParentBackground() {
        this.transparentBackground = true;
        return this;
    }

    public BubbleDialog autoPosition(Auto auto) {
        this.auto = auto;
        return this;
    }

    /**
     * Height at the top of the screen (e.g. the title bar) the bubble keeps clear of.
     */
    public BubbleDialog setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    /**
     * The allowed positions, the preferred first. Without autoPosition the first one is used.
     */
    public BubbleDialog setPosition(Position... positions) {
        this.positions = new ArrayList<>(Arrays.asList(positions));
        return this;
    }

    /**
     * True lines the bubble up with the clicked view's right edge (a view on the right side, such
     * as one's own message), false with its left edge.
     */
    public BubbleDialog setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
        return this;
    }

    /**
     * Size of the bubble (px or ViewGroup.LayoutParams constants) and its smallest distance from
     * the screen's left and right edges.
     */
    public BubbleDialog setLayout(int width, int height, int margin) {
        this.width = width;
        this.height = height;
        this.margin = margin;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (bubbleLayout == null) {
            bubbleLayout = new BubbleLayout(getContext());
        }
        if (contentView != null && contentView.getParent() == null) {
            bubbleLayout.addView(contentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = margin;
        params.rightMargin = margin;
        BubbleRoot root = new BubbleRoot(getContext());
        root.addView(bubbleLayout, params);
        setContentView(root);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.setFitInsetsTypes(0);
            window.setAttributes(attributes);
        }
        if (transparentBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dismissing = false;
        bubbleLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wdb_talk_pop_show));
    }

    /**
     * Plays the disappear animation first; the window goes when it has run.
     */
    @Override
    public void dismiss() {
        if (!isShowing() || bubbleLayout == null) {
            super.dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        Animation disappear = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_talk_pop_disappear);
        disappear.setFillAfter(true);
        bubbleLayout.startAnimation(disappear);
        handler.postDelayed(this::dismissNow, disappear.computeDurationHint());
    }

    private void dismissNow() {
        super.dismiss();
    }

    /**
     * Picks the position: the first allowed one, or with autoPosition the first allowed one that
     * has room, else the allowed one with the most room.
     */
    private Position choosePosition(int spaceAbove, int spaceBelow, int bubbleHeight) {
        Position chosen = positions.isEmpty() ? Position.TOP : positions.get(0);
        if (auto != Auto.UP_AND_DOWN) {
            return chosen;
        }
        for (Position position : positions) {
            if ((position == Position.TOP ? spaceAbove : spaceBelow) >= bubbleHeight) {
                return position;
            }
        }
        for (Position position : positions) {
            if ((position == Position.TOP ? spaceAbove : spaceBelow) > (chosen == Position.TOP ? spaceAbove : spaceBelow)) {
                chosen = position;
            }
        }
        return chosen;
    }

    /**
     * The window's content: places the bubble next to the clicked view, both measured in this
     * view's coordinates, and cancels the dialog on a touch outside the bubble.
     */
    private class BubbleRoot extends FrameLayout {

        BubbleRoot(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int rootWidth = right - left;
            int rootHeight = bottom - top;
            int bubbleWidth = bubbleLayout.getMeasuredWidth();
            int bubbleHeight = bubbleLayout.getMeasuredHeight();

            int[] rootLocation = new int[2];
            getLocationOnScreen(rootLocation);
            int anchorLeft = 0;
            int anchorTop = rootHeight / 2;
            int anchorWidth = rootWidth;
            int anchorHeight = 0;
            if (clickedView != null) {
                int[] anchorLocation = new int[2];
                clickedView.getLocationOnScreen(anchorLocation);
                anchorLeft = anchorLocation[0] - rootLocation[0];
                anchorTop = anchorLocation[1] - rootLocation[1];
                anchorWidth = clickedView.getWidth();
                anchorHeight = clickedView.getHeight();
            }

            Position position = choosePosition(anchorTop - offsetY, rootHeight - anchorTop - anchorHeight, bubbleHeight);
            int x = alignRight ? anchorLeft + anchorWidth - bubbleWidth : anchorLeft;
            x = Math.max(margin, Math.min(x, rootWidth - margin - bubbleWidth));
            int y = position == Position.TOP ? anchorTop - bubbleHeight : anchorTop + anchorHeight;
            y = Math.max(offsetY, Math.min(y, rootHeight - bubbleHeight));

            BubbleLayout.Look look = position == Position.TOP ? BubbleLayout.Look.BOTTOM : BubbleLayout.Look.TOP;
            if (bubbleLayout.getLook() != look) {
                // The arrow moves to the other edge, and the content with it.
                bubbleLayout.setLook(look);
                bubbleLayout.measure(MeasureSpec.makeMeasureSpec(bubbleWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bubbleHeight, MeasureSpec.EXACTLY));
            }
            bubbleLayout.setArrowPosition(anchorLeft + anchorWidth / 2 - x);
            bubbleLayout.layout(x, y, x + bubbleWidth, y + bubbleHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean outside = event.getX() < bubbleLayout.getLeft() || event.getX() > bubbleLayout.getRight()
                    || event.getY() < bubbleLayout.getTop() || event.getY() > bubbleLayout.getBottom();
            if (event.getAction() == MotionEvent.ACTION_DOWN && outside) {
                cancel();
            }
            return true;
        }
    }
}
