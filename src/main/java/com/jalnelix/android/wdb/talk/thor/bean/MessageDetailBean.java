/*
 * Plain holder for one message's ids, scope, type, time, body, detail and extra text, with the
 * sender's identity, extra data, head URL, id and name nested in SenderInfoBean.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

public class MessageDetailBean {
    public long clientMsgId;
    public String groupId;
    public String userId;
    public long serverMsgId;
    public int msgScope;
    public int msgType;
    public long msgTime;
    public String msgBody;
    public String msgDetail;
    public String msgExtra;
    public SenderInfoBean senderInfo;


    public static class SenderInfoBean{

        public int identify;
        public String userExtra;
        public String userHeadUrl;
        public String userId;
        public String userName;
    }
}
