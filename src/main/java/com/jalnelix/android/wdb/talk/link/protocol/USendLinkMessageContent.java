/*
 * Upstream payload for sending a chat message. assign copies a Message's sender, group, type,
 * client id, time, body, and JSON detail and extra into the public fields that get serialized.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.util.JsonUtils;

public class USendLinkMessageContent extends UpStreamLinkMessageContent {
    public String groupId;
    public SenderInfo senderInfo;
    public int msgType;
    public String msgBody;
    public String msgDetail;
    public String msgExtra;
    public long msgTime;
    public long clientMsgId;

    @Override
    public boolean assign(Object object) {
        // Anything that is not a Message, including null, leaves the fields untouched and returns
        // false.
        if (object != null && object instanceof Message) {
            final Message message = (Message) object;
            this.senderInfo = new SenderInfo();
            this.senderInfo.userId = message.getSenderId();
            // Without sender info only the sender id is filled; name, head, identify and extra
            // stay at their defaults.
            if (message.getSenderInfo() != null) {
                this.senderInfo.userName = message.getSenderInfo().getName();
                this.senderInfo.userHeadUrl = message.getSenderInfo().getHeadUrl();
                this.senderInfo.identify = message.getSenderInfo().getIdentify();
                // Negative identify values are sent as 0, so -1 becomes 0.
                if (this.senderInfo.identify < 0) {
                    this.senderInfo.identify = 0;
                }
                this.senderInfo.userExtra = message.getSenderInfo().getUserExtra();
            }
            this.groupId = message.getGroupId();
            this.msgType = message.getMessageType().getValue();
            this.clientMsgId = message.getClientMsgId();
            this.msgTime = message.getTimestamp();
            this.msgBody = message.getMessageData();
            // Detail and extra pass through JsonUtils.getAttributesOfJsonStr before sending.
            this.msgDetail = JsonUtils.getAttributesOfJsonStr(message.getMessageContent().getMsgDetail());
            this.msgExtra = JsonUtils.getAttributesOfJsonStr(message.getMessageContent().getMsgExtra());
            return true;
        }
        return false;
    }

    @Override
    public String printContent() {
        return msgBody;
    }
}
