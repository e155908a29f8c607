/*
 * One page of the extension pager: a LinearLayout with 24dp side padding that holds a RecyclerView
 * laid out as a four-column vertical grid. setExts builds a new ConversationExtAdapter and a
 * spacing decoration sized from the screen width. setOnExtViewClickListener must be called before
 * setExts, because setExts is the only place the listener is handed to the adapter.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.List;

public class ConversationExtPageView extends LinearLayout {
    RecyclerView recyclerView;
    private OnExtViewClickListener clickListener;
    private int pageIndex;

    public ConversationExtPageView(Context context) {
        super(context);
        initViews(context);
    }

    public ConversationExtPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ConversationExtPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }

    public ConversationExtPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context){
        int margin = AppUtil.DensityUtil.dip2px(getContext(), 24.0F);
        recyclerView = new RecyclerView(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(recyclerView, params);

        // Horizontal padding only; vertical space comes from the item decoration.
        setPadding(margin, 0, margin, 0);
    }


    public void setExts(List<ConversationExt> exts){
        int margin = AppUtil.DensityUtil.dip2px(getContext(), 24.0F);
        int perWidth = AppUtil.DensityUtil.dip2px(getContext(), 60.0F);
        int perSpanCount = 4;
        // Horizontal space left after the padding and four 60dp cells, spread across the three
        // gaps between columns. At 1080px wide and density 3: (1080 - 144 - 720) / 3 = 72px.
        int spanSpace = (AppUtil.getScreenWidth(getContext()) - 2 * margin - perSpanCount * perWidth) / (perSpanCount - 1);

        ConversationExtAdapter adapter = new ConversationExtAdapter();
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), perSpanCount, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);

        // The 24dp margin becomes the decoration's vertical spacing, above the first row and below
        // every row.
        ExtItemDecoration extItemDecoration = new ExtItemDecoration(perSpanCount, spanSpace, margin);
        recyclerView.addItemDecoration(extItemDecoration);
        adapter.setNewData2(exts);
        adapter.setOnExtClickListener(clickListener);
    }


    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Set by the pager adapter to the page's position; nothing here reads it.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setOnExtViewClickListener(OnExtViewClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface OnExtViewClickListener{
        void onExtViewClick(int position, ConversationExt ext, View view);
    }
}
