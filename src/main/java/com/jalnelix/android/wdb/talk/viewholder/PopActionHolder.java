/*
 * Holds one row of a popup action list, showing an action's name and icon.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class PopActionHolder extends BaseViewHolder {

    ImageView iv_action;

    TextView tv_name;

    public PopActionHolder(View itemView) {
        super(itemView);

        iv_action = itemView.findViewById(R.id.iv_action);
        tv_name = itemView.findViewById(R.id.tv_name);
    }


    /**
     * A null item returns early and leaves the row's views as they were. Otherwise the item is
     * stored as the row's tag, so code that has only the view can get the action back.
     */
    public void bindData(int position, View view, ViewGroup parent, PopAction item) {
        if (item == null) {
            return;
        }
        view.setTag(item);
        tv_name.setText(item.actionName());
        iv_action.setImageResource(item.resId());

    }
}
