package com.jalnelix.android.wdb.talk.ui.view.indicator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A tab holding any content view. The selected tab is in the selected state (with its content),
 * so selector drawables on it show which one it is.
 */
public class CommonPagerTitleView extends FrameLayout implements PagerTitleView {

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    public void setContentView(View contentView, FrameLayout.LayoutParams lp) {
        removeAllViews();
        if (contentView != null) {
            addView(contentView, lp);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setSelected(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // 只区分选中与未选中，不随滑动进度变化
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }
}
