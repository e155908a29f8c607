package com.jalnelix.lib.pulltorefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;

/**
 * Stand-in for the pull-to-refresh widget's base (not served by any registry): a vertical
 * LinearLayout holding the scrolling view between two small spinners. Dragging more than 64dp
 * past the top of the content (down) calls onPullDownToRefresh, past the bottom (up) calls
 * onPullUpToRefresh, as the mode allows; triggerPullDown() / triggerPullUp() do the same from
 * code. A pull shows its spinner until onRefreshComplete(); no new pull starts meanwhile.
 */
public abstract class WdPullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        public boolean permitsPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean permitsPullUp() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    private final T refreshableView;
    private final ProgressBar startSpinner;
    private final ProgressBar endSpinner;
    private final float pullDistance;
    private Mode mode = Mode.BOTH;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /** Where the drag reached the top / bottom edge of the content; NaN while it is not there. */
    private float startEdgeY = Float.NaN;
    private float endEdgeY = Float.NaN;

    public WdPullToRefreshBase(Context context) {
        this(context, null);
    }

    public WdPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        startSpinner = newSpinner(context);
        refreshableView = createRefreshableView(context, attrs);
        endSpinner = newSpinner(context);
        addView(startSpinner);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endSpinner);
    }

    /** Called from the constructor: the scrolling view to wrap. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is scrolled to its top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content is scrolled to its bottom. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a pull-down refresh as a drag past the top would; false when the mode, a running refresh or a missing listener prevents it. */
    public boolean triggerPullDown() {
        if (!mode.permitsPullDown() || refreshing || onRefreshListener == null) {
            return false;
        }
        refreshing = true;
        startSpinner.setVisibility(VISIBLE);
        onRefreshListener.onPullDownToRefresh();
        return true;
    }

    /** Starts a pull-up load as a drag past the bottom would; false when it can't start. */
    public boolean triggerPullUp() {
        if (!mode.permitsPullUp() || refreshing || onRefreshListener == null) {
            return false;
        }
        refreshing = true;
        endSpinner.setVisibility(VISIBLE);
        onRefreshListener.onPullUpToRefresh();
        return true;
    }

    public void onRefreshComplete() {
        refreshing = false;
        startSpinner.setVisibility(GONE);
        endSpinner.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mode != Mode.DISABLED) {
            trackPull(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void trackPull(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startEdgeY = Float.NaN;
                endEdgeY = Float.NaN;
                // fall through: the drag may start at an edge
            case MotionEvent.ACTION_MOVE:
                startEdgeY = isReadyForPullStart() ? (Float.isNaN(startEdgeY) ? y : startEdgeY) : Float.NaN;
                endEdgeY = isReadyForPullEnd() ? (Float.isNaN(endEdgeY) ? y : endEdgeY) : Float.NaN;
                break;
            case MotionEvent.ACTION_UP:
                if (!Float.isNaN(startEdgeY) && y - startEdgeY > pullDistance) {
                    triggerPullDown();
                } else if (!Float.isNaN(endEdgeY) && endEdgeY - y > pullDistance) {
                    triggerPullUp();
                }
                startEdgeY = Float.NaN;
                endEdgeY = Float.NaN;
                break;
            case MotionEvent.ACTION_CANCEL:
                startEdgeY = Float.NaN;
                endEdgeY = Float.NaN;
                break;
            default:
                break;
        }
    }

    private static ProgressBar newSpinner(Context context) {
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        spinner.setLayoutParams(params);
        spinner.setVisibility(GONE);
        return spinner;
    }
}
