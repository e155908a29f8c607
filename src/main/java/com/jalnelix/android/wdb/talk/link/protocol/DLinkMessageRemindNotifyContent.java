/*
 * Turns a message reminder push into broadcasts inside the app. The fields are copied into one
 * Bundle under their own names. The Bundle goes out as a local broadcast for conversation list
 * sorting when someone else sent the message, and as an ordered broadcast for the notification
 * when remindFlag is 0. Nothing is sent until the application context exists. It is consumed on
 * the calling thread.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;

public class DLinkMessageRemindNotifyContent extends DownStreamLinkMessageContent {
    public String groupId;//	String	是	会话ID	1
    public Long serverMsgId;//	long	否	消息ID	379
    public String msgBody;//	String	否	消息内容	'[订单]:亲，你的订单还没付款哟'"
    public String sendUserId;//	String	否	发送者ID
    public String sendUserName;//	String	否	发送者名称
    public String groupName;//	String	否	会话名称
    public String groupHeadImg;//	String	否	会话图片	XXX.JPG
    /**
     * Starts at 1, so a push that never sets it reports a count of 1.
     */
    public int mergeCount = 1;//	Int	否	合并消息条数	2:表示不是第一条
    public int imTopGroup;//	int	否	会话是否置顶：1=置顶	1
    public String labelText;//	String	否	会话标签文字	未读消息
    public int labelLevel;//	Int	是	会话标签等级：0-无,1-绿色(i级),2-橙色(ii级),3-灰色(iii级),4-红色(iv级)	0
    public int remindFlag;//	Int	是	会话是否免打扰：1=是，首次提醒使用 0=否，第二次推送使用	0
    public String labelColor;//	String	否	映射label颜色	‘FEE3D0’

    @Override
    public void consumMessage() {
        Context applicationContext = TalkInitializer.INSTANCE.getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        Bundle remindMsgBundle = new Bundle();
        remindMsgBundle.putString("groupId", groupId);
        // serverMsgId is a boxed Long, so a missing id is sent as 0 instead of unboxing null.
        remindMsgBundle.putLong("serverMsgId", serverMsgId != null ? serverMsgId : 0L);
        remindMsgBundle.putString("msgBody", msgBody);
        remindMsgBundle.putString("sendUserId", sendUserId);
        remindMsgBundle.putString("sendUserName", sendUserName);
        remindMsgBundle.putString("groupName", groupName);
        remindMsgBundle.putString("groupHeadImg", groupHeadImg);
        remindMsgBundle.putInt("mergeCount", mergeCount);
        remindMsgBundle.putInt("imTopGroup", imTopGroup);
        remindMsgBundle.putString("labelText", labelText);
        remindMsgBundle.putInt("labelLevel", labelLevel);
        remindMsgBundle.putInt("remindFlag", remindFlag);
        remindMsgBundle.putString("labelColor", labelColor);

        // 会话列表排序广播
        if (!UserInfoHelper.accountProvider.getUserId().equals(sendUserId)) {
            Intent remindImSortIntent = new Intent("com.jalnelix.android.wdb.talk.im.remind.msg");
            remindImSortIntent.putExtra("info", remindMsgBundle);
            // Limiting the intent to this package keeps the broadcast inside the app.
            remindImSortIntent.setPackage(applicationContext.getPackageName());
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(remindImSortIntent);
        }

        // 消息推送，第一次提醒使用
        if (remindFlag == 0) {
            Intent remindIntent = new Intent("com.jalnelix.android.wdb.talk.remind.msg");
            remindIntent.putExtra("info", remindMsgBundle);
            remindIntent.setPackage(applicationContext.getPackageName());
            // This is an ordered broadcast with no permission, so receivers run one at a time and
            // any of them can stop it from reaching later ones.
            applicationContext.sendOrderedBroadcast(remindIntent, null);
        }
    }

    @Override
    public String printContent() {
        return sendUserName + " : " + msgBody;
    }
}
