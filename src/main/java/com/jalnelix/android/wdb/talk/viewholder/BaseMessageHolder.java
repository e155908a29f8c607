/*
 * Base for chat row holders, typed by item data: bindData only records the row position, and
 * subclasses call it first, then use the stored IMessageListener.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public abstract class BaseMessageHolder<ItemDataType> extends BaseViewHolder {
    protected IMessageListener mIMessageListener;

    protected int position;

    public BaseMessageHolder(View itemView) {
        super(itemView);
    }

    public void bindData(int position, View convertView, ViewGroup parent, ItemDataType itemData) {
        this.position = position;
    }

    public void setIMessageListener(IMessageListener listener) {
        mIMessageListener = listener;
    }
}
