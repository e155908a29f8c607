package com.jalnelix.lib.pulltorefresh.base.listener;

/**
 * Stand-in for the pull-to-refresh widget's listener (not served by any registry). Each call
 * stays "refreshing" until the list's onRefreshComplete().
 */
public interface OnRefreshListener {
    /** Pulled down at the top: reload from the start. */
    void onPullDownToRefresh();

    /** Pulled up at the bottom (or pre-loading near the end): load more. */
    void onPullUpToRefresh();
}
