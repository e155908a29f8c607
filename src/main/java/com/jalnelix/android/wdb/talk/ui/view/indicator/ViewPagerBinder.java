/*
 * Registers one listener on the ViewPager that forwards each scroll, selection and scroll-state
 * change to the given MagicIndicator, unchanged and in the order the pager reports them. The
 * listener is added alongside any others and is never removed here.
 */
package com.jalnelix.android.wdb.talk.ui.view.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 与 MagicIndicator 的绑定工具
 */
public class ViewPagerBinder {

    /**
     * 绑定ViewPager与MagicIndicator，ViewPager滚动时，通知MagicIndicator做出相应改变
     */
    public static void bindToViewPager(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.setScrollState(state);
            }
        });

    }
}
