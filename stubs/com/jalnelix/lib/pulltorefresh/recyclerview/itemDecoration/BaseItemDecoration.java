package com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the list library's grid decoration base (not served by any registry): holds the
 * column count, the spacing in pixels and whether the outer edges get spacing too. Subclasses
 * place the spacing in getItemOffsets.
 */
public abstract class BaseItemDecoration extends RecyclerView.ItemDecoration {
    protected int spanCount;
    protected int spacing;
    protected boolean includeEdge = true;

    public BaseItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }
}
