/*
 * Shows a horizontally scrolling row of tabs with an optional marker, both built by setAdapter
 * from a NavigatorAdapter into containers of the inflated layout. The host forwards pager events
 * through onPageScrolled, onPageSelected and onPageScrollStateChanged. Each event goes to the
 * IndicatorNavigator and then to the marker, if there is one. The navigator reports back through
 * the callback with tab indexes, which are looked up as children of the title container.
 * setAdapter should run before page events arrive, since it gives the navigator its item count.
 */
package com.jalnelix.android.wdb.talk.ui.view.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.talk.R;

/**
 * A horizontally scrolling row of tabs built from a NavigatorAdapter (layout
 * wdb_talk_indicator_bar), with an optional marker under them. IndicatorNavigator turns the
 * pager's events into selected / deselected / progress calls on the tabs; the selected tab is
 * scrolled to the middle of the row.
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private final IndicatorNavigator navigator = new IndicatorNavigator();
    /**
     * Null until setAdapter gets a marker from the adapter; a marker that is not a View still
     * receives page events but is never shown.
     */
    private PagerIndicator indicator;

    /**
     * Turns the navigator's index-based calls into calls on the tab at that child index; an index
     * with no PagerTitleView child is ignored, though selection still scrolls to any child at that
     * index.
     */
    private final IndicatorNavigator.IndicatorCallback callback = new IndicatorNavigator.IndicatorCallback() {
        @Override
        public void onItemSelected(int index, int count) {
            PagerTitleView titleView = getTitleView(index);
            if (titleView != null) {
                titleView.onSelected(index, count);
            }
            scrollToTitle(index);
        }

        @Override
        public void onItemDeselected(int index, int count) {
            PagerTitleView titleView = getTitleView(index);
            if (titleView != null) {
                titleView.onDeselected(index, count);
            }
        }

        @Override
        public void onSelectProgress(int index, int count, float enterPercent, boolean slideRight) {
            PagerTitleView titleView = getTitleView(index);
            if (titleView != null) {
                titleView.onEnter(index, count, enterPercent, slideRight);
            }
        }

        @Override
        public void onDeselectProgress(int index, int count, float leavePercent, boolean slideRight) {
            PagerTitleView titleView = getTitleView(index);
            if (titleView != null) {
                titleView.onLeave(index, count, leavePercent, slideRight);
            }
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        inflate(context, R.layout.wdb_talk_indicator_bar, this);
        scrollView = findViewById(R.id.scroll_view);
        titleContainer = findViewById(R.id.title_container);
        indicatorContainer = findViewById(R.id.indicator_container);
        navigator.setCallback(callback);
    }

    public void setLeftPadding(int leftPadding) {
        titleContainer.setPadding(leftPadding, titleContainer.getPaddingTop(),
                titleContainer.getPaddingRight(), titleContainer.getPaddingBottom());
    }

    public void setTopPadding(int topPadding) {
        titleContainer.setPadding(titleContainer.getPaddingLeft(), topPadding,
                titleContainer.getPaddingRight(), titleContainer.getPaddingBottom());
    }

    public void setBottomPadding(int bottomPadding) {
        titleContainer.setPadding(titleContainer.getPaddingLeft(), titleContainer.getPaddingTop(),
                titleContainer.getPaddingRight(), bottomPadding);
    }

    /**
     * Builds the tabs (and the marker) from the adapter at once.
     */
    public void setAdapter(NavigatorAdapter adapter) {
        // Old tabs and marker are cleared first, so a repeated call replaces the row instead of
        // appending to it; a null adapter leaves an empty row and a count of 0.
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        indicator = null;
        int count = adapter == null ? 0 : adapter.getCount();
        navigator.setItemCount(count);
        for (int i = 0; i < count; i++) {
            PagerTitleView titleView = adapter.getTitleView(getContext(), i);
            // A tab that is not a View is not added, and every later tab then sits at a child
            // index one lower than its adapter index.
            if (titleView instanceof View) {
                titleContainer.addView((View) titleView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (adapter != null) {
            indicator = adapter.getIndicator(getContext());
            if (indicator instanceof View) {
                indicatorContainer.addView((View) indicator, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * The navigator sees each event before the marker does.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        navigator.onPageSelected(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        navigator.setScrollState(state);
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * Returns null for an index past the container's children or for a child that is not a
     * PagerTitleView.
     */
    private PagerTitleView getTitleView(int index) {
        View child = titleContainer.getChildAt(index);
        return child instanceof PagerTitleView ? (PagerTitleView) child : null;
    }

    private void scrollToTitle(int index) {
        final View child = titleContainer.getChildAt(index);
        if (child == null) {
            return;
        }
        // Posted so that a tab selected before the first layout is centred once it has its place.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Centres the tab: for a tab at left 400 with width 100 in a 300-wide scroll view,
                // the target is 400 + (100 - 300) / 2 = 300, which puts the tab's middle (450) at
                // the middle of the visible range 300..600.
                scrollView.smoothScrollTo(child.getLeft() + (child.getWidth() - scrollView.getWidth()) / 2, 0);
            }
        });
    }
}
