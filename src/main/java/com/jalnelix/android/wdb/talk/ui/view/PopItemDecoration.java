package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * Divider of a given colour and size between the items of a linear list, along the list's
 * orientation: a vertical bar between the items of a horizontal list, a horizontal bar between
 * the rows of a vertical one. The last item gets none.
 */
public class PopItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    int dividerSize;      //分割线的宽度（横向列表）或高度（纵向列表）

    /**
     * Defaults to a 1dp transparent divider.
     */
    public PopItemDecoration(Context context) {
        dividerSize = AppUtil.DensityUtil.dip2px(context, 1);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setDividerSize(int size) {
        this.dividerSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            return;
        }
        if (isHorizontal(parent)) {
            outRect.right = dividerSize;
        } else {
            outRect.bottom = dividerSize;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean horizontal = isHorizontal(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // The divider fills the gap after the child, across the child's height (or width),
            // and moves with it while it animates.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            if (horizontal) {
                canvas.drawRect(bounds.right - dividerSize + tx, bounds.top + ty, bounds.right + tx, bounds.bottom + ty, paint);
            } else {
                canvas.drawRect(bounds.left + tx, bounds.bottom - dividerSize + ty, bounds.right + tx, bounds.bottom + ty, paint);
            }
        }
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
    }
}
