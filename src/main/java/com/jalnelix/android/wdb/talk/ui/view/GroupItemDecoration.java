package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.viewholder.TalkGroupHolder;

/**
 * 群列表（两列瀑布流）的间距
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private static final int SPAN_COUNT = 2;

    int spacing;         //item的间距
    int edgeSpacing;     //item到列表左右边缘的间距

    public GroupItemDecoration(Context context) {
        spacing = AppUtil.DensityUtil.dip2px(context, 9);
        edgeSpacing = AppUtil.DensityUtil.dip2px(context, 12);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only group cards get spacing. The header and footer rows span both columns and keep
        // their own layout.
        if (!(parent.getChildViewHolder(view) instanceof TalkGroupHolder)
                || !(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.isFullSpan()) {
            return;
        }
        // Column 0 gets the edge on its left and half the gap on its right, column 1 the mirror,
        // so both cards are the same width. With 9dp and 12dp: 12/4.5 and 4.5/12.
        if (params.getSpanIndex() % SPAN_COUNT == 0) {
            outRect.left = edgeSpacing;
            outRect.right = spacing / 2;
        } else {
            outRect.left = spacing - spacing / 2;
            outRect.right = edgeSpacing;
        }
        outRect.top = spacing;
    }
}
