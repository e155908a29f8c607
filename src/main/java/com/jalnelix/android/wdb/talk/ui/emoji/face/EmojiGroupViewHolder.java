/*
 * Binds the header row of an emoticon group, writing the group title into its text view and
 * blanking it when the title is empty.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.face;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.bean.EmotionTitleItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class EmojiGroupViewHolder extends BaseViewHolder {
    TextView titleView;

    public EmojiGroupViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.emotion_group_title);
    }

    public void bindGroup(int position, View view, ViewGroup parent, EmotionTitleItem item) {
        // A null or empty title is set to "" explicitly, so a recycled row never keeps a previous
        // group's title.
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        } else {
            titleView.setText("");
        }
    }
}
