/*
 * Shows vote images given as plain strings. Each row uses the fixed type 1 and is inflated from
 * wdb_talk_vote_item_image into a VoteImageHolder, and convert passes each string to that holder's
 * bindData.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.viewholder.VoteImageHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class VoteImageAdapter extends BaseQuickAdapter<String> {

    protected void bindVoteImage(BaseViewHolder baseViewHolder, String data, int position) {
        // Holders of any other type are left unbound.
        if (baseViewHolder instanceof VoteImageHolder) {
            VoteImageHolder holder = (VoteImageHolder) baseViewHolder;
            holder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new VoteImageHolder(getItemView(R.layout.wdb_talk_vote_item_image, parent));
    }

    @Override
    protected int getDefItemViewType(int position) {
        // A single fixed type means every row reuses the same layout.
        return 1;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String item, int position) {
        bindVoteImage(baseViewHolder, item, position);
    }
}
