/*
 * Binds a received UN_SUPPORT_TEXT message by running the parent binding, then showing the text
 * view and filling it with the raw message data. The annotation pairs this holder with the
 * received unsupported-message layout, the receive direction and CommonCardMsgEvent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;

@MessageHolderAnnotation(messageType = MessageType.UN_SUPPORT_TEXT, layoutResId = R.layout.wdb_talk_chat_card_received_unsupport, send = false, event = CommonCardMsgEvent.class)
public class UnSupportReceiveMessageHolder extends CommonMessageHolder {

    ConversationTextView wdb_talk_msg_content;

    public UnSupportReceiveMessageHolder(View view) {
        super(view);
        wdb_talk_msg_content = view.findViewById(R.id.wdb_talk_msg_content);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message message) {
        super.bindData(position, convertView, parent, message);
        // Visibility is set on every bind instead of being left to the layout's default.
        wdb_talk_msg_content.setVisibility(View.VISIBLE);
        wdb_talk_msg_content.setText(message.getMessageData());

    }
}
