package com.jalnelix.lib.pulltorefresh.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

/**
 * Stand-in for the list library's RecyclerView with exposure reporting (not served by any
 * registry). Once an ExposureReportListener is set (WdRecyclerView.setTriggerRecycleToReportListener),
 * the visible range is reported each time the list has rested for the given delay after a scroll
 * or a layout change, as item indexes of a BaseQuickAdapter's data (headers and footers left out).
 * The exposure filter, on until closeExpouseFilter(), skips a report of the same range as the last.
 */
public class ReportRecycleView extends RecyclerView {

    final ExposureScrollListener exposureListener = new ExposureScrollListener(this);

    public ReportRecycleView(Context context) {
        super(context);
        addOnScrollListener(exposureListener);
    }

    public ReportRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(exposureListener);
    }

    /** Adapter position of the first (even partly) visible row, or NO_POSITION. */
    public int getFirstVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int first = NO_POSITION;
            for (int p : ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null)) {
                if (p != NO_POSITION && (first == NO_POSITION || p < first)) {
                    first = p;
                }
            }
            return first;
        }
        return NO_POSITION;
    }

    /** Adapter position of the last (even partly) visible row, or NO_POSITION. */
    public int getLastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int last = NO_POSITION;
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        return NO_POSITION;
    }

    public static class ExposureScrollListener extends OnScrollListener {
        private final ReportRecycleView view;
        private final Runnable report = new Runnable() {
            @Override
            public void run() {
                report();
            }
        };
        private ExposureReportListener reportListener;
        private long delayMs;
        private boolean filter = true;
        private int lastFirst = NO_POSITION;
        private int lastLast = NO_POSITION;

        ExposureScrollListener(ReportRecycleView view) {
            this.view = view;
        }

        void setReportListener(ExposureReportListener reportListener, int delayMs) {
            this.reportListener = reportListener;
            this.delayMs = delayMs;
            schedule();
        }

        /** Reports every rest, even when the visible range has not changed. */
        public void closeExpouseFilter() {
            filter = false;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            schedule();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == SCROLL_STATE_IDLE) {
                schedule();
            }
        }

        private void schedule() {
            if (reportListener == null) {
                return;
            }
            view.removeCallbacks(report);
            view.postDelayed(report, delayMs);
        }

        private void report() {
            if (reportListener == null || view.getScrollState() != SCROLL_STATE_IDLE) {
                return;
            }
            int first = view.getFirstVisiblePosition();
            int last = view.getLastVisiblePosition();
            if (first == NO_POSITION || last == NO_POSITION) {
                return;
            }
            if (view.getAdapter() instanceof BaseQuickAdapter) {
                BaseQuickAdapter<?> adapter = (BaseQuickAdapter<?>) view.getAdapter();
                first = Math.max(first - adapter.getHeaderLayoutCount(), 0);
                last = Math.min(last - adapter.getHeaderLayoutCount(), adapter.getCount() - 1);
            }
            if (last < first || (filter && first == lastFirst && last == lastLast)) {
                return;
            }
            lastFirst = first;
            lastLast = last;
            reportListener.triggerReport(first, last);
        }
    }
}
