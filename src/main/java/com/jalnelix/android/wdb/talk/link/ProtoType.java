/*
 * Lists the protocol frame types by the names carried in a frame's JSON type field. Through
 * ToMessageContent it ties each downstream type to the class its content is decoded into.
 */
package com.jalnelix.android.wdb.talk.link;

import com.jalnelix.android.wdb.talk.link.protocol.DLinkBatchNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkGroupBannedNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkGroupChangeNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkGroupMemberChangeNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageRecallNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageRemindNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageSendAckContent;
import com.jalnelix.android.wdb.talk.link.protocol.ToMessageContent;

/**
 * Constant names must match the type strings in frames, since Fastjson maps an enum by its name.
 * ground_change_notify has no annotation, so its content is never decoded; group_change_notify is
 * the constant mapped to DLinkGroupChangeNotifyContent.
 */
public enum ProtoType {
    /**
     * Used for outgoing frames only. It has no content class, so an incoming frame of this type
     * would decode to null content.
     */
    msg_send,
    // 批量消息通知
    @ToMessageContent(getMessageDetail = DLinkBatchNotifyContent.class)
    group_batch_notify,
    // 消息发送ack
    @ToMessageContent(getMessageDetail = DLinkMessageSendAckContent.class)
    msg_send_ack,
    // 接收消息通知
    @ToMessageContent(getMessageDetail = DLinkMessageNotifyContent.class)
    msg_notify,
    // 群变更通知
    ground_change_notify,
    // 消息撤回通知
    @ToMessageContent(getMessageDetail = DLinkMessageRecallNotifyContent.class)
    msg_recall_notify,
    // 群成员变更通知
    @ToMessageContent(getMessageDetail = DLinkGroupMemberChangeNotifyContent.class)
    group_member_change_notify,
    // 禁言通知
    @ToMessageContent(getMessageDetail = DLinkGroupBannedNotifyContent.class)
    group_banned_notify,
    // 消息提醒通知
    @ToMessageContent(getMessageDetail = DLinkMessageRemindNotifyContent.class)
    message_remind_notify,
    // 群变更通知
    @ToMessageContent(getMessageDetail = DLinkGroupChangeNotifyContent.class)
    group_change_notify;
}
