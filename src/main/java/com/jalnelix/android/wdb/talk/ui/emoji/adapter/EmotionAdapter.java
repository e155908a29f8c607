/*
 * Drives a grid of emotion faces grouped under titles. getDefItemViewType sorts each FaceItem into
 * a numeric view type, onCreateDefViewHolder maps that type to a layout and holder class, and
 * convertItem binds by holder class. Title rows span the full width through isFullSpan.
 * getTitleCount gives the offset that the decorations subtract to get a face's index within the
 * grid.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.adapter;

import android.view.ViewGroup;

import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.bean.EmotionTitleItem;
import com.jalnelix.android.wdb.talk.ui.emoji.face.EmojiFaceViewHolder;
import com.jalnelix.android.wdb.talk.ui.emoji.face.EmojiGroupViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class EmotionAdapter extends BaseQuickAdapter<FaceItem> {
    @Override
    protected void convert(BaseViewHolder helper, FaceItem item, int position) {
        convertItem(helper, item, position);
    }

    /**
     * Binds the item to the view holder that matches its type.
     *
     * @param helper   base view holder
     * @param item     data
     * @param position item position
     */
    protected void convertItem(BaseViewHolder helper, FaceItem item, int position) {
        // Binding goes by holder class rather than view type, so types 200, 300 and 400 and any
        // unknown type all reach bindFace.
        if (helper instanceof EmojiFaceViewHolder) {
            ((EmojiFaceViewHolder) helper).bindFace(position, helper.itemView, (ViewGroup) helper.itemView.getParent(), item);
        } else if (helper instanceof EmojiGroupViewHolder) {
            ((EmojiGroupViewHolder) helper).bindGroup(position, helper.itemView, (ViewGroup) helper.itemView.getParent(), (EmotionTitleItem) item);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return new EmojiGroupViewHolder(getItemView(R.layout.wdb_talk_view_emotion_item_title, parent));
        } else if (viewType == 300) {
            return new EmojiFaceViewHolder(getItemView(R.layout.wdb_talk_view_emotion_item_view, parent));
        } else if (viewType == 400) {
            return new EmojiFaceViewHolder(getItemView(R.layout.wdb_talk_view_emotion_big_item_view, parent));
        }
        // Type 200 (plain emoji) and any other code land here and share the regular item layout
        // with type 300.
        return new EmojiFaceViewHolder(getItemView(R.layout.wdb_talk_view_emotion_item_view, parent));
    }

    // 100: title, 200: emoji, 300: custom face, 400: big face
    @Override
    protected int getDefItemViewType(int position) {
        // The checks run in order, so a title item is type 100 whatever its flags, and an item
        // flagged both isEmoji and isCustomFace is 200.
        FaceItem faceItem = getData().get(position);
        if (faceItem instanceof EmotionTitleItem) {
            return 100;
        } else if (faceItem.isEmoji) {
            return 200;
        } else if (faceItem.isCustomFace) {
            return 300;
        } else {
            return 400;
        }
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Positions at or past the data size get full span without reading getData out of range.
        if (position >= mData.size()) {
            return true;
        }
        return getDefItemViewType(position) == 100;
    }

    //标题数量加上头部数量
    public int getTitleCount() {
        List<FaceItem> list = getData();
        int count = 0;
        // Null or empty data yields just the header count; two titles and one header give 3.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof EmotionTitleItem) {
                    count++;
                }
            }
            return count + getHeaderLayoutCount();
        }
        return getHeaderLayoutCount();
    }
}
