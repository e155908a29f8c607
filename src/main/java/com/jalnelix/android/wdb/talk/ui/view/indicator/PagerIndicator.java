package com.jalnelix.android.wdb.talk.ui.view.indicator;

/**
 * The marker under the tabs of CommonNavigator (a View), which follows the pager. It gets the
 * pager's events as they come.
 */
public interface PagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
