package com.jalnelix.lib.pulltorefresh.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;

/**
 * Stand-in for the list library's pull-to-refresh list (not served by any registry): a
 * ReportRecycleView (getContentView()) with a vertical LinearLayoutManager and a default 1px
 * divider decoration until told otherwise, inside the pull-to-refresh base (mode BOTH unless set).
 * Header and footer views go to its BaseQuickAdapter, which must be set first. With pre-loading
 * open, scrolling down to within N rows of the end starts the pull-up load by itself, as a pull
 * up would; pauseAutoLoading() stops that until the next pull-down refresh.
 */
public class WdRecyclerView extends WdPullToRefreshBase<ReportRecycleView> {
    private static final int DEFAULT_PRELOAD_COUNT = 3;

    private RecyclerView.ItemDecoration defaultDecoration;
    private boolean preLoading;
    private int preLoadCount = DEFAULT_PRELOAD_COUNT;
    private boolean autoLoadingPaused;

    public WdRecyclerView(Context context) {
        this(context, null);
    }

    public WdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ReportRecycleView list = getRefreshableView();
        list.setLayoutManager(new LinearLayoutManager(context));
        defaultDecoration = new LinearLayoutItemDecoration(context);
        list.addItemDecoration(defaultDecoration);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                preLoadIfNearEnd(dy);
            }
        });
    }

    @Override
    protected ReportRecycleView createRefreshableView(Context context, AttributeSet attrs) {
        return new ReportRecycleView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    public ReportRecycleView getContentView() {
        return getRefreshableView();
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return getRefreshableView().getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getRefreshableView().setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getRefreshableView().addItemDecoration(decoration);
    }

    /** Replaces the default decoration. */
    public void setDefaultDecoration(RecyclerView.ItemDecoration decoration) {
        removeDefaultItemDecoration();
        defaultDecoration = decoration;
        getRefreshableView().addItemDecoration(decoration);
    }

    public void removeDefaultItemDecoration() {
        if (defaultDecoration != null) {
            getRefreshableView().removeItemDecoration(defaultDecoration);
            defaultDecoration = null;
        }
    }

    public void smoothScrollToPosition(int position) {
        getRefreshableView().smoothScrollToPosition(position);
    }

    public void addHeaderView(View view) {
        quickAdapter().addHeaderView(view);
    }

    public void addFooterView(View view) {
        quickAdapter().addFooterView(view);
    }

    public void removeAllHeadView() {
        quickAdapter().removeAllHeadView();
    }

    public void removeAllFooterView() {
        quickAdapter().removeAllFooterView();
    }

    public void openPreLoading() {
        openPreLoading(DEFAULT_PRELOAD_COUNT);
    }

    /** Pre-loads once the last visible row is within count rows of the end. */
    public void openPreLoading(int count) {
        preLoading = true;
        preLoadCount = count;
    }

    public void closePreLoading() {
        preLoading = false;
    }

    public void pauseAutoLoading() {
        autoLoadingPaused = true;
    }

    @Override
    public boolean triggerPullDown() {
        boolean started = super.triggerPullDown();
        if (started) {
            autoLoadingPaused = false;
        }
        return started;
    }

    /** Reports the visible range to the listener once the list rests for delayMs (see ReportRecycleView). */
    public void setTriggerRecycleToReportListener(ExposureReportListener listener, int delayMs) {
        getRefreshableView().exposureListener.setReportListener(listener, delayMs);
    }

    public ReportRecycleView.ExposureScrollListener getOnScrollListener() {
        return getRefreshableView().exposureListener;
    }

    private BaseQuickAdapter<?> quickAdapter() {
        return (BaseQuickAdapter<?>) getRefreshableView().getAdapter();
    }

    private void preLoadIfNearEnd(int dy) {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (!preLoading || autoLoadingPaused || dy <= 0 || isRefreshing() || !getMode().permitsPullUp()
                || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (getRefreshableView().getLastVisiblePosition() >= adapter.getItemCount() - 1 - preLoadCount) {
            triggerPullUp();
        }
    }
}
