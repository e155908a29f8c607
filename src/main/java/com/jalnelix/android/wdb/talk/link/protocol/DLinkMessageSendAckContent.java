package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.TextMessageContent;
import com.jalnelix.android.wdb.talk.util.MessageSendHelper;

public class DLinkMessageSendAckContent extends DownStreamLinkMessageContent {
    public String groupId;//	String	是	所在某个会话的群id
    public String senderId;//	String	是	消息发送者
    public int respCode;//	int	是	返回码	200:成功;4000:群已被解散; 4001:你已被踢出该群,无权发送消息;4002:群已被禁言;4003:你已被禁言;4004:在该群被限制发言,剩余xx天|xx周;(xx,长度为2)4005:身份信息阅读未验证 4006, 验证后才能看到消息 4007, 拉黑用户
    public String respDetail;//	string	是	消息体	不能发消息了
    public long serverMsgId;//	long	是	服务器分配的消息id	46
    public long clientMsgId;//	long	是	客户端生成的消息id	2342342
    public long msgTime;//	long	是	消息发送时间	1559993422186

    /**
     * The ack is wrapped in a Message so MessageSendHelper receives the group, sender, both ids
     * and time. The text body is a fixed placeholder, not the sent content. respCode is passed
     * through unchecked.
     */
    @Override
    public void consumMessage() {
        Message message = new Message(senderId, groupId, new TextMessageContent("send_ack_content"));
        message.setTimestamp(msgTime);
        message.setServerMsgId(serverMsgId);
        message.setClientMsgId(clientMsgId);
        MessageSendHelper.MessageSendAck messageSendAck = new MessageSendHelper.MessageSendAck(respCode, respDetail, message);
        MessageSendHelper.INSTANCE.handleAck(messageSendAck);
    }

    @Override
    public String printContent() {
        return respCode + ":" + respDetail;
    }
}
