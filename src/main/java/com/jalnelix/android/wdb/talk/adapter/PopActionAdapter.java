/*
 * Lists PopAction items for a popup. Every row is inflated from wdb_talk_popup_item_view into a
 * PopActionHolder, and each item is passed to that holder's bindData with its position and the
 * row's parent.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.viewholder.PopActionHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class PopActionAdapter extends BaseQuickAdapter<PopAction> {

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PopAction item, int position) {
        bindPopAction(baseViewHolder, item, position);
    }

    protected void bindPopAction(BaseViewHolder baseViewHolder, PopAction popAction, int position) {
        // Holders of any other type are left unbound, with no error.
        if (baseViewHolder instanceof PopActionHolder) {
            PopActionHolder holder = (PopActionHolder) baseViewHolder;
            holder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), popAction);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new PopActionHolder(getItemView(R.layout.wdb_talk_popup_item_view, parent));
    }
}
