/*
 * Serializable message entry from a space message list, pairing ids, time and text fields with a
 * TalkSenderInfo sender.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class TalkMessageInfo implements Serializable {
    public int msgType;      //   0-插入消息； 1-非撤回消息变更，如评论、赞、举报等,这种消息只需要修改； 2-撤回消息
    public long serverMsgId;
    public long clientMsgId;
    public long msgTime;
    public String msgBody;
    public String msgDetail;
    public String msgExtra;
    public TalkSenderInfo senderInfo;
}
