/*
 * Binds a received join-group card, with the constructor fixing the container width at 188 dp once
 * per view. bindData fills the group icon, title and state text from JoinGroupCardMessageContent
 * and shows a fixed drawable in the second icon. Click and long-click on the container are set on
 * each bind. They go to the inherited msgEvent, when it is set, with event data built from the
 * bound message.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.JoinGroupCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.JoinGroupMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 加群消息
 */
@MessageHolderAnnotation(event = JoinGroupMsgEvent.class, messageType = MessageType.JOIN_GROUP, layoutResId = R
        .layout.wdb_talk_chat_card_received_join_group, send = false)
public class JoinGroupReceiveMessageHolder extends CommonMessageHolder {
    WdImageView iv_group_icon;
    TextView tv_group_title;
    WdImageView iv_icon_living;
    TextView tv_group_state;
    View wdb_talk_chat_item_view_container;

    public JoinGroupReceiveMessageHolder(View itemView) {
        super(itemView);
        iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
        tv_group_title = itemView.findViewById(R.id.tv_group_title);
        iv_icon_living = itemView.findViewById(R.id.iv_icon_living);
        tv_group_state = itemView.findViewById(R.id.tv_group_state);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);

        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        // Only the width is forced; the height is left as the layout defines it.
        layoutParams.width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188);
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);
    }

    @Override
    public void bindData(int position, final View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);
        // Content of another type binds nothing here beyond the base class's work.
        if (message.getMessageContent() instanceof JoinGroupCardMessageContent) {
            JoinGroupCardMessageContent cardMessageContent = (JoinGroupCardMessageContent) message.getMessageContent();
            iv_group_icon.load(cardMessageContent.getImage());
            tv_group_title.setText(cardMessageContent.getTitle());
            tv_group_state.setText(cardMessageContent.getSubTitle());
            // The drawable and VISIBLE are set on every bind whatever the content holds, so the
            // icon shows on each card of this kind.
            iv_icon_living.load(R.drawable.wdb_talk_ic_chat_living);
            iv_icon_living.setVisibility(View.VISIBLE);
            // Both listeners replace those of the row's previous message and capture this message
            // for their event data.
            wdb_talk_chat_item_view_container.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(message));
                }
            });

            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                    // Consumed, so no click follows on release.
                    return true;
                }
            });
        }
    }
}
