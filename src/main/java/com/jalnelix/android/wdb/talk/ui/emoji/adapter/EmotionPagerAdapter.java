/*
 * Supplies one EmotionPageView per FaceGroup to a ViewPager, each wired to the shared
 * face-selection listener. Pages are cached by position in views between instantiateItem and
 * destroyItem, so a live page is reused instead of built twice. With no groups the pager still
 * shows a single empty page.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.jalnelix.android.wdb.talk.ui.emoji.EmotionPageView;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.OnFaceSelectedListener;

import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {
    List<FaceGroup> groups;
    private int count = 0;
    public SparseArray<EmotionPageView> views;
    private OnFaceSelectedListener listener;
    Context context;

    public EmotionPagerAdapter(Context context, List<FaceGroup> groups, OnFaceSelectedListener listener) {
        this.groups = groups;
        if (groups != null && groups.size() > 0) {
            // count is fixed here, so later changes to the groups list do not change getCount.
            this.count = groups.size();
        }
        this.listener = listener;
        this.context = context;
        views = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // Returning 1 for zero groups keeps one blank page, and instantiateItem skips setNewData
        // for it.
        return count == 0 ? 1 : count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmotionPageView emotionPageView = views.get(position);
        // A cached page is still in the container, because destroyItem removes it from both, so it
        // is returned without being added again.
        if (emotionPageView == null) {
            emotionPageView = new EmotionPageView(container.getContext());
            emotionPageView.setPosition(position);
            emotionPageView.setListener(listener);
            if (groups != null && groups.size() > 0) {
                emotionPageView.setNewData(groups.get(position));
            }
            container.addView(emotionPageView);
            views.put(position, emotionPageView);
        }
        return emotionPageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        views.remove(position);
        container.removeView((View) object);
    }
}
