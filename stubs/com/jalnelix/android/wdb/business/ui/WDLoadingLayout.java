package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the host app's loading-state layout (not served by any registry). A FrameLayout
 * whose children (from the layout) are the content. In the loading, error and empty states an
 * opaque panel on top shows a spinner, a message with a retry button, or a message; in the normal
 * state the panel is gone and the content shows. Retry switches to loading, then calls the
 * retry listener.
 */
public class WDLoadingLayout extends FrameLayout {
    private static final String DEFAULT_ERROR = "加载失败";
    private static final String DEFAULT_EMPTY = "暂无数据";

    public interface OnRetryListener {
        /** state: the state retried from (a LoadingState). */
        void onRetry(Object state);
    }

    public static class LoadingState {
        static final int NORMAL = 0;
        static final int LOADING = 1;
        static final int ERROR = 2;
        static final int EMPTY = 3;

        final int type;
        String errorContent;

        LoadingState(int type) {
            this.type = type;
        }

        public static LoadingState empty() {
            return new LoadingState(EMPTY);
        }

        /** The message shown in the error or empty state. */
        public LoadingState setErrorContent(String errorContent) {
            this.errorContent = errorContent;
            return this;
        }
    }

    private LinearLayout panel;
    private ProgressBar progress;
    private TextView message;
    private TextView retryButton;
    private LoadingState state = new LoadingState(LoadingState.NORMAL);
    private OnRetryListener retryListener;

    public WDLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int pad = dp(16);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable, so touches do not reach the content underneath.
        panel.setClickable(true);
        panel.setVisibility(GONE);

        progress = new ProgressBar(context);
        panel.addView(progress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        message = new TextView(context);
        message.setTextColor(0xFF999999);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setGravity(Gravity.CENTER);
        message.setPadding(pad, pad, pad, pad);
        panel.addView(message, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new TextView(context);
        retryButton.setText("重试");
        retryButton.setTextColor(0xFF333333);
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        retryButton.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        retryButton.setBackgroundColor(0xFFF2F2F2);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingState from = state;
                showLoading();
                if (retryListener != null) {
                    retryListener.onRetry(from);
                }
            }
        });
        panel.addView(retryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        updateLoadingState(new LoadingState(LoadingState.LOADING));
    }

    public void showNormal() {
        updateLoadingState(new LoadingState(LoadingState.NORMAL));
    }

    public void showError() {
        showError(null);
    }

    public void showError(String errorContent) {
        updateLoadingState(new LoadingState(LoadingState.ERROR).setErrorContent(errorContent));
    }

    public void showEmpty() {
        updateLoadingState(LoadingState.empty());
    }

    public void updateLoadingState(LoadingState state) {
        this.state = state;
        if (state.type == LoadingState.NORMAL) {
            panel.setVisibility(GONE);
            return;
        }
        progress.setVisibility(state.type == LoadingState.LOADING ? VISIBLE : GONE);
        retryButton.setVisibility(state.type == LoadingState.ERROR ? VISIBLE : GONE);
        if (state.type == LoadingState.LOADING) {
            message.setVisibility(GONE);
        } else {
            String fallback = state.type == LoadingState.ERROR ? DEFAULT_ERROR : DEFAULT_EMPTY;
            message.setText(state.errorContent != null && !state.errorContent.isEmpty() ? state.errorContent : fallback);
            message.setVisibility(VISIBLE);
        }
        panel.setVisibility(VISIBLE);
        panel.bringToFront();
    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
