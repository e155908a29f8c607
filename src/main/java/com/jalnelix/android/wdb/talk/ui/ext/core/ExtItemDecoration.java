/*
 * Item offsets for the four-column extension grid. The horizontal gap is split so every column
 * loses the same width, and adjacent cells end up exactly one gap apart. Vertical spacing goes
 * above the first row and below every row. Each computed offset is logged.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.util.LogUtil;

/**
 * 自定义扩展区适配器分割线
 */
public class ExtItemDecoration extends RecyclerView.ItemDecoration{
    int verticalSpacing;
    /**
     * When true, an alternative formula is applied to the left and right offsets.
     */
    boolean reversed = false;  //是否反转左右间距，默认值false
    protected int spanCount; 
    /**
     * The gap between adjacent columns, computed by the page view.
     */
    protected int totalWidth; //Total gap width
    public ExtItemDecoration(int spanCount, int spanSpace, int verticalSpacing){
        this.verticalSpacing = verticalSpacing;
        this.totalWidth = spanSpace;
        this.spanCount = spanCount;
    }

    /**

    Calculation principle of gap:
    Left offset = totalWidth * column value / column number
    Right offset = totalWidth - totalWidth * (column value + 1) / column number
    */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount; // item column
        if (reversed) {
            outRect.left = totalWidth - column * totalWidth / spanCount; // left offset
            outRect.right = (column + 1) * totalWidth / spanCount; // right offset
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // With gap 72 and 4 columns, the left/right pairs are 0/54, 18/36, 36/18 and 54/0.
            // Each pair sums to 54, and neighbouring cells are 54+18 = 36+36 = 18+54 = 72 apart.
            outRect.left = column * totalWidth / spanCount; // left offset
            outRect.right = totalWidth - (column + 1) * totalWidth / spanCount; // right offset
            // Positions below spanCount form the first row, the only one given top spacing.
            if (position < spanCount) {   //Top 
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;

        }
        LogUtil.getLogger().d("ExtItemDecoration position" + position + "---" + outRect.toShortString());
    }
}
