/*
 * Binds a sent big-emoji row. It loads the emoji the same way as the received row, shows a spinner
 * while the message is being created or sent, and shows a retry icon when sending failed. Long
 * presses and fail-icon taps go to the event for the message type. Each status check sets
 * visibility in both branches, so a reused view never keeps another row's state.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.lib.utils.FileUtils;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.BigEmojiMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The annotation marks this holder for sent (send = true) BIG_EMOJI messages, with its own layout.
 */
@MessageHolderAnnotation(event = BigEmojiMsgEvent.class, layoutResId = R.layout.wdb_talk_chat_card_sent_big_emoji, messageType = MessageType.BIG_EMOJI, send = true)
class BigEmojiSendMessageHolder extends CommonMessageHolder {

    WdImageView wdb_talk_msg_big_emoji;
    /**
     * Visible only while the message status is CREATE or SENDING.
     */
    ProgressBar pb_sending_status;
    TextView tv_image_progress;
    ImageView wdb_talk_fail_status;

    public BigEmojiSendMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_big_emoji = (WdImageView) itemView.findViewById(R.id.wdb_talk_msg_big_emoji);
        tv_image_progress = (TextView) itemView.findViewById(R.id.tv_image_progress);
        pb_sending_status = (ProgressBar) itemView.findViewById(R.id.pb_sending_status);
        wdb_talk_fail_status = (ImageView) itemView.findViewById(R.id.wdb_talk_fail_status);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);
        BigEmojiMessageContent emojiMessageContent = (BigEmojiMessageContent) message.getMessageContent();
        String url = emojiMessageContent.getFaceItemUrl();
        String filePath = emojiMessageContent.getFilePath();
        if (FileUtils.isFileExist(filePath)) {
            url = "file://" + filePath;
        }
        // Logs the chosen URL and the cached tag, so reload decisions can be traced per server
        // message id.
        LogUtil.getLogger().d("BigEmoji--" + message.getServerMsgId() + "--url-->" + url);
        LogUtil.getLogger().d("BigEmoji--" + message.getServerMsgId() + "--tag-->" + wdb_talk_msg_big_emoji.getTag(R.string.wdb_talk_image_view_key));
        // Unlike the received holder, this only checks for null, so an empty URL that differs from
        // the tag is still stored and loaded.
        if (url != null && !url.equals(wdb_talk_msg_big_emoji.getTag(R.string.wdb_talk_image_view_key))) {
            LogUtil.getLogger().d("BigEmoji--" + message.getServerMsgId()+ "--different--"+"\n");
            wdb_talk_msg_big_emoji.setTag(R.string.wdb_talk_image_view_key, url);
            wdb_talk_msg_big_emoji.load(url);
        }

        // status 0 and 1: message still being sent
        if (message.getStatus() == Message.Status.CREATE || Message.Status.SENDING == message.getStatus()) {
            pb_sending_status.setVisibility(View.VISIBLE);
        } else {
            pb_sending_status.setVisibility(View.GONE);
        }
        // status 3: sending failed
        if (Message.Status.SEND_FAIL == message.getStatus()) {
            // The fail icon gets a new listener on every bind, and it passes the same key_message
            // bundle as a long press.
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (msgEvent != null) {
                        // onErrorClick is called only when an event handler was found for the
                        // type.
                        msgEvent.onErrorClick(view.getContext(), view, buildLongClickEventData(message));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }

        wdb_talk_msg_big_emoji.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (msgEvent != null) {
                    msgEvent.onLongClick(view.getContext(), view, buildLongClickEventData(message));
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }
}
