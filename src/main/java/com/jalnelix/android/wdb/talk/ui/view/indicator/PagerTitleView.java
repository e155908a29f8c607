package com.jalnelix.android.wdb.talk.ui.view.indicator;

/**
 * A tab of CommonNavigator. It hears from the navigator as the pager moves: which tab is selected,
 * and how far a tab is entered or left during a swipe.
 */
public interface PagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * @param enterPercent 0 to 1, how far this tab has become the selected one
     * @param leftToRight  whether the pager moves from left to right
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    /**
     * @param leavePercent 0 to 1, how far this tab has stopped being the selected one
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
