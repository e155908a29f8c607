/*
 * Turns a pushed chat message into a Message with sender member info. It reports receipt to the
 * tracker, then hands the message to the conversation manager as a new message. A message for a
 * group with no cached conversation unsubscribes from the group, and a message with no sender id
 * is dropped. It is consumed on the calling thread.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.text.TextUtils;

import com.fenvolin.lib.utils.DateUtils;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.link.LinkManager;
import com.jalnelix.android.wdb.talk.util.TalkTracker;

public class DLinkMessageNotifyContent extends DownStreamLinkMessageContent {
    public String groupId;//	String	是	所在某个会话的某个群id
    public SenderInfo senderInfo;//	SenderInfo	是	消息发送者
    public int msgType;//	int	是	消息类型，参见消息类型列表.	1
    public String msgBody;//	string	是	消息体	哈哈哈
    public String msgDetail;//	string	是	消息元数据,以此反序列化出各type对应的数据结构
    public String msgExtra;//	String	否	扩展字段
    public long msgTime;//	long	是	消息发送时间	1559993422186
    public long serverMsgId;//	long	是	服务器分配的消息id	46
    public long clientMsgId;//	long	是	客户端生成的消息id	2342342


    /**
     * Sender info is printed only when present; the rest prints as
     * serverMsgId:msgType:msgBody:time.
     */
    @Override
    public String printContent() {
        StringBuilder sb = new StringBuilder();
        sb.append(" groupId: ").append(this.groupId);
        if (senderInfo != null) {
            sb.append(" senderInfo[").append(senderInfo.printContent()).append("] ");
        }
        sb.append(":").append(this.serverMsgId).append(":").append(this.msgType).append(":")
                .append(this.msgBody).append(":").append(DateUtils.getTime(this.msgTime));
        return sb.toString();
    }

    @Override
    public void consumMessage() {
        if (ConversationManager.INSTANCE.getConversation(groupId) == null) {
            LinkManager.getInstance().unsubscribe(groupId);
            return;
        }

        // A sender id is required because both the Message and the GroupMemberInfo are keyed by
        // it.
        if (senderInfo == null || TextUtils.isEmpty(senderInfo.userId)) {
            return;
        }

        // The message content is built from msgType together with the body, detail and extra
        // strings.
        AbsMessageContent absMessageContent = AbsMessageContent.Companion.getMessageContent(msgType, msgBody, msgDetail,
                msgExtra);
        final Message message = new Message(senderInfo.userId, groupId, absMessageContent);
        GroupMemberInfo groupMemberInfo = new GroupMemberInfo(senderInfo.userId);
        groupMemberInfo.setName(senderInfo.userName);
        groupMemberInfo.setHeadUrl(senderInfo.userHeadUrl);
        groupMemberInfo.getMId();
        groupMemberInfo.setIdentify(senderInfo.identify);
        groupMemberInfo.setUserExtra(senderInfo.userExtra);

        message.setTimestamp(msgTime);
        message.setServerMsgId(serverMsgId);
        message.setClientMsgId(clientMsgId);
        // Every received message gets status SEND.
        message.setStatus(Message.Status.SEND);
        message.setSenderInfo(groupMemberInfo);
        // The tracker report runs before the message reaches the conversation manager.
        TalkTracker.INSTANCE.reportMsgReceiveSelf(message);
        ConversationManager.INSTANCE.onReceiveNewMessage(groupId, message, groupMemberInfo);
    }
}
