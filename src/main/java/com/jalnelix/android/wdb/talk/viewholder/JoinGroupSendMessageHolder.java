/*
 * Binds a sent join-group card, filling the card content as the received holder does while the
 * message's send state drives two views. A spinner appears only if the message is still in CREATE
 * or SENDING 200 ms after binding, checked through the message stored as the spinner's tag. A
 * failure icon with an error click appears for SEND_FAIL. Container click and long-click go to the
 * inherited msgEvent when it is set.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.JoinGroupCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.JoinGroupMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 加群消息
 */
@MessageHolderAnnotation(event = JoinGroupMsgEvent.class, messageType = MessageType.JOIN_GROUP, layoutResId = R
        .layout.wdb_talk_chat_card_sent_join_group, send = true)
public class JoinGroupSendMessageHolder extends CommonMessageHolder {
    WdImageView iv_group_icon;
    TextView tv_group_title;
    WdImageView iv_icon_living;
    TextView tv_group_state;
    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;
    View wdb_talk_chat_item_view_container;

    public JoinGroupSendMessageHolder(View itemView) {
        super(itemView);
        iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
        tv_group_title = itemView.findViewById(R.id.tv_group_title);
        iv_icon_living = itemView.findViewById(R.id.iv_icon_living);
        tv_group_state = itemView.findViewById(R.id.tv_group_state);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);

        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        // Fixes the card width at 188 dp in pixels; the height comes from the layout.
        layoutParams.width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188);
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);
    }

    @Override
    public void bindData(int position, final View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);

        // Set before the post so the delayed task can compare the tag with its message by
        // reference; binding another message to this row replaces the tag, so an earlier task no
        // longer shows the spinner.
        wdb_talk_sending_status.setTag(message);
        if (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus()) {
            // A send that leaves CREATE or SENDING within the 200 ms never shows the spinner; the
            // handler runs the task on the main thread.
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The status is checked again after the delay, so a send that moved past 0 or
                    // 1 meanwhile shows no spinner, nor does a row recycled for another message.
                    if (wdb_talk_sending_status.getTag() == message && (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus())) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        } else {
            // Every other status hides the spinner immediately.
            wdb_talk_sending_status.setVisibility(View.GONE);
        }

        // The error click is only wired for SEND_FAIL and hands the long-click event data to
        // onErrorClick.
        if (Message.Status.SEND_FAIL == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }

        // Other content types leave the card views unbound, though the status views above were
        // still updated.
        if (message.getMessageContent() instanceof JoinGroupCardMessageContent) {
            JoinGroupCardMessageContent cardMessageContent = (JoinGroupCardMessageContent) message.getMessageContent();
            iv_group_icon.load(cardMessageContent.getImage());
            tv_group_title.setText(cardMessageContent.getTitle());
            tv_group_state.setText(cardMessageContent.getSubTitle());
            // The fixed drawable is loaded and made visible on every bind, independent of the
            // content.
            iv_icon_living.load(R.drawable.wdb_talk_ic_chat_living);
            iv_icon_living.setVisibility(View.VISIBLE);
            // Listeners are replaced on each bind and capture this message, so events from a
            // recycled row report the message it now shows.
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
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
