/*
 * Splits the extension list into pages of eight. Each page is a ConversationExtPageView showing
 * one sublist, and every page gets the same click listener. Built pages are kept in a SparseArray
 * keyed by position until the pager destroys them.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ConversationExtPagerAdapter extends PagerAdapter{
    private SparseArray<ConversationExtPageView> pageViews = new SparseArray<>();
    private List<ConversationExt> exts;
    private ConversationExtPageView.OnExtViewClickListener clickListener;

    public ConversationExtPagerAdapter(List<ConversationExt> exts, ConversationExtPageView.OnExtViewClickListener clickListener){
        this.exts = exts;
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are cached by position while they stay in the pager, and later calls return the
        // cached view unchanged; a destroyed page is built again.
        ConversationExtPageView view = pageViews.get(position);
        if(view == null){
            view = new ConversationExtPageView(container.getContext());
            view.setPageIndex(position);
            view.setOnExtViewClickListener(clickListener);
            int pageSize = 8;
            // For 9 extensions at position 1: start 8, end 16 clamped to 9, so the page holds one
            // item.
            int startIndex = pageSize * position;
            int endIndex = startIndex + pageSize;
            if(endIndex > exts.size()){
                endIndex = exts.size();
            }
            // subList is a view backed by the manager's shared list, not a copy.
            List<ConversationExt> perPageExts = exts.subList(startIndex, endIndex);
            view.setExts(perPageExts);

            // The page must be added to the container here; destroyItem removes it.
            container.addView(view);
            pageViews.put(position, view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        pageViews.remove(position);
    }

    @Override
    public int getCount() {
        // Rounds up to whole pages: 9 extensions give (9 + 7) / 8 = 2, and 0 or null give none.
        return exts == null ? 0 : (exts.size() + 8 - 1) /  8;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
