package com.jalnelix.android.wdb.talk.ui.view.indicator;

import android.content.Context;

/**
 * Supplies CommonNavigator with its tabs and, optionally, the marker under them.
 */
public abstract class NavigatorAdapter {

    public abstract int getCount();

    /**
     * The tab at index; it must be a View.
     */
    public abstract PagerTitleView getTitleView(Context context, int index);

    /**
     * The marker under the tabs (a View), or null for none.
     */
    public abstract PagerIndicator getIndicator(Context context);
}
