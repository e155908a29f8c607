/*
 * Shows SpaceExtendBean entries in a single row type. getDefItemViewType always reports 1,
 * onCreateDefViewHolder inflates wdb_talk_talk_group_extend_item into a TalkGroupExtendHolder, and
 * convert forwards each entry to that holder's bindData with its position and the row's parent.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceExtendBean;
import com.jalnelix.android.wdb.talk.viewholder.TalkGroupExtendHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TalkGroupExtendAdapter extends BaseQuickAdapter<SpaceExtendBean> {

    protected void bindGroupExtend(BaseViewHolder baseViewHolder, SpaceExtendBean data, int position) {
        // Holders of any other type are skipped, so a mismatched holder just stays unbound.
        if (baseViewHolder instanceof TalkGroupExtendHolder) {
            TalkGroupExtendHolder holder = (TalkGroupExtendHolder) baseViewHolder;
            holder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Every row has the same fixed type, so one holder layout serves the whole list.
        return 1;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new TalkGroupExtendHolder(getItemView(R.layout.wdb_talk_talk_group_extend_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SpaceExtendBean item, int position) {
        bindGroupExtend(baseViewHolder, item, position);
    }
}
