/*
 * Builds the upstream send frame for one chat message: a new UpStreamProtocol of type msg_send
 * with fresh send content, filled from the message by assign.
 */
package com.jalnelix.android.wdb.talk.link;

import android.content.Context;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.link.protocol.USendLinkMessageContent;
import com.jalnelix.android.wdb.talk.link.protocol.UpStreamProtocol;

public class MessageProtocolBuilder {

    public static UpStreamProtocol createSendProtocol(Context context, Message message) {
        UpStreamProtocol protocal = UpStreamProtocol.create(context);
        protocal.linkMessageContent = new USendLinkMessageContent();
        protocal.type = ProtoType.msg_send;
        // A false from assign turns into null, which LinkManager.sendProtocol treats as nothing to
        // send.
        return protocal.assign(message) ? protocal : null;
    }
}
