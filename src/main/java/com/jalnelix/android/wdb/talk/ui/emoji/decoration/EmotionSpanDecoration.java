/*
 * Uses the EmotionItemDecoration spacing scheme for a grid with a caller-chosen column count and
 * 66dp cells. Face cells are indexed past the titles, split into rows and columns, and given
 * column gaps plus first-row and last-row margins. Full-span title rows get only vertical padding.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.decoration;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.ui.emoji.adapter.EmotionAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class EmotionSpanDecoration extends BaseItemDecoration {

    private Paint paint;
    int gapSize;         //分组的间隔
    int itemHeight;      //item的高度
    int spacing;         //item的间距
    int topOffset;       //item的上间距
    int bottomOffset;    //item的底部间距
    Context context;

    public EmotionSpanDecoration(Context context, int spanCount) {
        super(spanCount, AppUtil.DensityUtil.dip2px(context, 10));
        this.context = context;
        itemHeight = AppUtil.DensityUtil.dip2px(context, 45);
        bottomOffset = AppUtil.DensityUtil.dip2px(context, 18);
        topOffset = AppUtil.DensityUtil.dip2px(context, 15);
        gapSize = AppUtil.DensityUtil.dip2px(context, 12);
        // spanCount must be at least 2, since the leftover width is divided by spanCount - 1 gaps;
        // 1080px at density 3 with 4 columns gives (1080 - 792 - 90) / 3 = 66.
        spacing = (AppUtil.getScreenWidth(context) - AppUtil.DensityUtil.dip2px(context, 66) * spanCount - topOffset * 2) / (spanCount - 1);
        paint = new Paint();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires a StaggeredGridLayoutManager; any other layout manager throws
        // ClassCastException.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        params.getSpanIndex();
        if (!params.isFullSpan()) {//判断不是标题
            if (parent.getAdapter() instanceof EmotionAdapter) {
                EmotionAdapter adapter = (EmotionAdapter) parent.getAdapter();
                int count = parent.getAdapter().getItemCount() - adapter.getTitleCount();
                // Subtracting every title and header from the adapter position gives the face's
                // index in the grid, and column and row follow from it.
                int position = parent.getChildAdapterPosition(view) - adapter.getTitleCount();
                int column = position % spanCount; // item column
                int row = position / spanCount;
                int totalRow = (count - 1) / spanCount;


                // With spacing 66 and spanCount 4, column 0 gets left 0 and right 50, and column 3
                // gets left 49 and right 0, so the outer edges stay flush.
                outRect.left = spacing * column / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {    //top edge
                    outRect.top = spacing;
                } else {
                    outRect.top = topOffset;
                }
                // Only the last row gets bottomOffset plus one itemHeight below it; the other rows
                // keep a bottom of 0.
                if (row == totalRow) {
                    outRect.bottom = bottomOffset + itemHeight;
                }
            }
        } else {
            // Only the title at adapter position 0 gets the top margin, and every title gets
            // bottomOffset below it.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topOffset;
            }
            outRect.bottom = bottomOffset;
        }
    }
}
