/*
 * Serializable conversation-list row for a group, with unread count, last message data, mute and
 * official flags, and labels. Identity is by groupId, and the natural order puts the highest
 * lastMsgId first.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TalkGroupBean implements Serializable, Comparable<TalkGroupBean> {
    public String spaceId;
    public String groupId;
    public String groupImg;
    public String groupName;
    public int discuss;
    public int unReadCount;
    public String lastMsg;
    public long lastMsgId;
    public long lastMsgTime;
    public int noDisturb;
    public int official;
    public List<UserListSpecialInfo> specialInfoList;  //对话标签

    //未提醒的缓存对象群  处于未知错误的状态
    public boolean failed = false;

    @Override
    public int hashCode() {
        // Hashes groupId alone, matching equals, so sets and maps keep one entry per group.
        return groupId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof TalkGroupBean) {
            TalkGroupBean group = (TalkGroupBean) o;

            // An empty or null groupId on either side makes the two unequal, even when both sides
            // are empty.
            if (TextUtils.isEmpty(group.groupId) || TextUtils.isEmpty(groupId)) {
                return false;
            }

            if (group.groupId.equals(groupId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int compareTo(TalkGroupBean o) {
        // Orders by lastMsgId, descending. With ids 5 and 9, comparing the 5 bean to the 9 bean
        // returns 1, so the 9 bean sorts first.
        if (o.lastMsgId > lastMsgId) {
            return 1;
        } else if (o.lastMsgId < lastMsgId) {
            return -1;
        } else {
            return 0;
        }
    }

    public static class UserListSpecialInfo implements Serializable{
        public int labelLevel;  //0-普通用户; 1-普通标签; 2-重要标签
        public String text;   //标签文字
        public String color = "";  //字体颜色，颜色格式为16进制颜，如#EE7F3D
    }
}
