/*
 * Reserves divideHeight pixels below each row except the last in getItemOffsets; onDraw then fills
 * that gap across the padded width, following each row's bottom margin and translationY.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the list library's row divider (not served by any registry): a band of the given
 * colour and height (px) below every row of a vertical list but the last. Default: 1px, #EEEEEE.
 */
public class LinearLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private int divideHeight = 1;

    public LinearLayoutItemDecoration(Context context) {
        paint.setColor(0xFFEEEEEE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDivideHeight(int divideHeight) {
        this.divideHeight = divideHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLast(view, parent, state)) {
            outRect.bottom = divideHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + divideHeight, paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
    }
}
