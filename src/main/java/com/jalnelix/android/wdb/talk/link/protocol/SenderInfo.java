package com.jalnelix.android.wdb.talk.link.protocol;

import android.text.TextUtils;

public class SenderInfo implements LinkMessageContent{
    public String userId;// String	是	消息发送ID	12421231253
    public String userName;// String	是	消息发送名称
    public String userHeadUrl;// String	是	消息发送者头像	XXX.JPG
    public int identify;// int	否	身份标识(0:普通用户 1:老板(管理账号) 2:机器人 3:女神 4: 帅哥)
    public String userExtra;// String	否	数据扩展内容，以json格式传递 如女神 ： {"member_id","133124","cover_img":"xxx.jpg","teacher_status":1}


    /**
     * Prints the id, then "[name] " when a name exists, e.g. "12[Tom] ". An empty name leaves just
     * the id.
     */
    @Override
    public String printContent() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.userId);
        if (!TextUtils.isEmpty(userName)) {
            sb.append("[").append(userName).append("] ");
        }
        return sb.toString();
    }
}
