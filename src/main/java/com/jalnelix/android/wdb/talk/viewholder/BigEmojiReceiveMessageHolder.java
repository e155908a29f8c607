/*
 * Binds a received big-emoji row. After the shared header binding, it loads the emoji from a local
 * file if one exists, otherwise from its URL. Long presses on the emoji go to the event for the
 * message type.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.utils.FileUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.BigEmojiMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The annotation marks this holder for received (send = false) BIG_EMOJI messages, with this
 * layout and BigEmojiMsgEvent.
 */
@MessageHolderAnnotation(event = BigEmojiMsgEvent.class, layoutResId = R.layout.wdb_talk_chat_card_received_big_emoji, messageType = MessageType.BIG_EMOJI, send = false)
public class BigEmojiReceiveMessageHolder extends CommonMessageHolder {

    WdImageView wdb_talk_msg_big_emoji;

    public BigEmojiReceiveMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_big_emoji = (WdImageView) itemView.findViewById(R.id.wdb_talk_msg_big_emoji);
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
        // The view tag keeps the URL last loaded into this reused view, so an unchanged URL is not
        // loaded again; an empty URL leaves the old image in place.
        if (!TextUtils.isEmpty(url) && !url.equals(wdb_talk_msg_big_emoji.getTag(R.string.wdb_talk_image_view_key))) {
            wdb_talk_msg_big_emoji.setTag(R.string.wdb_talk_image_view_key, url);
            wdb_talk_msg_big_emoji.load(url);
        }

        wdb_talk_msg_big_emoji.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // msgEvent is filled in by CommonMessageHolder.bindData and can be null.
                if (msgEvent != null) {
                    msgEvent.onLongClick(view.getContext(), view, buildLongClickEventData(message));
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }
}
