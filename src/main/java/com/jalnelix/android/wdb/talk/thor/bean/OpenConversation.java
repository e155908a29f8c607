/*
 * Serializable response for opening a conversation. It bundles the current user with their role
 * and forbidden state, the space, the local group settings, the space's group list, extension
 * entries, group configs and the last unread message id. The shown nested beans are all
 * Serializable. The fields are public and filled by whatever builds the response.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import com.jalnelix.android.wdb.talk.model.GroupConfigBean;

import java.io.Serializable;
import java.util.List;

public class OpenConversation implements Serializable {

    public UserInfoBean userInfoVo;
    public SpaceInfoBean spaceInfoVo;
    public LocalGroupInfoVoBean localGroupInfoVo;
    public List<SpaceGroupBean> groupInfoVo;
    public List<SpaceExtendBean> spaceExtendVo;
    public List<GroupConfigBean> configList;
    public MsgInfoBean msgInfoVo;



    public static class LocalGroupInfoVoBean implements Serializable{

        public int discuss;               //  3.全员禁言    2.仅创建者可管理 1.管理员仅文本 0：默认
        public int dispersed;
        public int forbidden;
        public int forbiddenJoin;
        public String groupId;
        public String groupImg;
        public String groupName;
        public String groupNotice;
        public int inGroup;
        public int memberCount;
        public String noticeUrl;
        public int official;
        public int riskPunish;
        public boolean topNotice;    //true：弹层公告， false：置顶公告
    }

    public static class MsgInfoBean implements Serializable {

        /**
         * Kept as a String, while server message ids elsewhere are longs.
         */
        public String lastUnReadMsgId;
    }

    public static class UserInfoBean implements Serializable {

        public String nickName;
        public String userId;
        public String userName;
        public String userImg;
        public int forbidden;
        public int forbiddenTime;
        /**
         * An explicit 0 matches the int default, so an unset role and role 0 cannot be told apart.
         */
        public int userRole = 0;
        public int inMasterGroup;
        public int riskPunish;    //0：可申领风险问题    1：已申领 ，2.禁领风险问题
    }


    public static class SpaceInfoBean implements Serializable{

        public int groupCount;
        public String spaceId;
        public String spaceImg;
        public String spaceName;
        public int spaceSource;          //0.店铺空间 1.营销空间 2.主播空间 3.IP空间
        public String userId;
    }
}
