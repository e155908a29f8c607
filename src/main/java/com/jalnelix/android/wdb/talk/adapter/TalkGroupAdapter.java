/*
 * Shows SpaceGroupBean groups in a single row type. getDefItemViewType always reports 1,
 * onCreateDefViewHolder inflates wdb_talk_talk_group_item into a TalkGroupHolder, and convert
 * passes each group to that holder's bindData. isDataEmpty lets callers check whether there is
 * anything to show.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.viewholder.TalkGroupHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TalkGroupAdapter extends BaseQuickAdapter<SpaceGroupBean> {

    protected void bindGroup(BaseViewHolder baseViewHolder, SpaceGroupBean data, int position) {
        // Holders of any other type are skipped without binding.
        if (baseViewHolder instanceof TalkGroupHolder) {
            TalkGroupHolder holder = (TalkGroupHolder) baseViewHolder;
            holder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Every row has the same fixed type, so all rows share one holder layout.
        return 1;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new TalkGroupHolder(getItemView(R.layout.wdb_talk_talk_group_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SpaceGroupBean item, int position) {
        bindGroup(baseViewHolder, item, position);
    }

    public boolean isDataEmpty() {
        // A null backing list counts as empty, as does a list with no items.
        if (mData == null || mData.size() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
