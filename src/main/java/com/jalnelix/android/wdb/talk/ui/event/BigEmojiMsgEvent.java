/*
 * Handles taps on large-emoji messages. It reuses the shared click, long-press and tracking flow
 * of CommonMsgEvent, adds the face URL, group name and key to the click tracking data, and keeps
 * quoting available in the long-press menu.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;

import java.util.HashMap;

public class BigEmojiMsgEvent extends CommonMsgEvent {

    @Override
    public void onClick(Context context, Bundle bundle) {
        super.onClick(context, bundle);
        if (mMessage == null) {
            return;
        }
        if (mMessage.getMessageContent() instanceof BigEmojiMessageContent) {
        }

    }

    @Override
    public HashMap<String, Object> getTrackMap(Message message) {
        HashMap<String, Object> map = super.getTrackMap(message);
        // The face fields are added only when the current message content is big-emoji content;
        // otherwise the map holds just the base type fields.
        if (mMessage.getMessageContent() instanceof BigEmojiMessageContent) {
            BigEmojiMessageContent messageContent = (BigEmojiMessageContent) mMessage.getMessageContent();
            map.put("faceItemUrl", messageContent.getFaceItemUrl());
            map.put("faceGroupName", messageContent.getFaceGroupName());
            map.put("faceKey", messageContent.getFaceKey());
        }
        return map;
    }

    @Override
    public boolean enableQuote() {
        // Turns the quote action on regardless of the base rule, which limits quoting to sent
        // image and text messages.
        return true;
    }
}
