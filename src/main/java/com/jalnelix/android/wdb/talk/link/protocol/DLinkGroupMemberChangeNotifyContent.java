/*
 * Applies a group member change to the cached conversation and reports it to the conversation
 * listener, on the main thread. Dissolution (opType 2) reports leaving. When the target is the
 * signed-in user, a quit or kick (0, 1) reports leaving, and an identity change (4) updates the
 * user's own member info. For other users, a quit or kick lowers the cached member count, a join
 * (3) raises it, and an identity change replaces that member's info. A notification for a group
 * with no cached conversation unsubscribes from the group instead.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupInfo;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.link.LinkManager;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;

public class DLinkGroupMemberChangeNotifyContent extends DownStreamLinkMessageContent {
    public String groupId;//	String	否	群id
    public String targetUserId;// (string, optional): 操作类型对应的用户Id ,
    public SenderInfo targetUserInfo;
    public int opType;//	int	否	类型：0 退群 1:踢人 2:群解散 3:群内有成员加入 4:用户身份发生变化(例如接管，有上线转接)

    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().unsubscribe(groupId);
            return;
        }

        // 群解散
        if (opType == 2) {
            // Dissolution is handled before the target check, so it applies whatever targetUserId
            // holds.
            if (conversation.getConversationListener() != null) {
                conversation.getConversationListener().onLeaveGroup(opType);
            }
            return;
        }

        // 被踢出群，退群只针对自己
        if (targetUserId != null && targetUserId.equals(UserInfoHelper.accountProvider.getUserId())) {
            if (opType == 0 || opType == 1) {
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onLeaveGroup(opType);
                }
            } else if (opType == 4) {//用户信息变更
                // Starts from the cached self info when there is one, so fields not sent here are
                // kept; a fresh entry is built when none is cached.
                GroupMemberInfo myGroupMemberInfo = conversation.getMSelfInfo();
                if (myGroupMemberInfo == null) {
                    myGroupMemberInfo = new GroupMemberInfo(this.targetUserInfo.userId);
                }
                // If the cached self info has a different id than the payload's user, it is left
                // untouched and nothing is reported.
                if (!myGroupMemberInfo.getMId().equals(this.targetUserInfo.userId)) {
                    return;
                }
                myGroupMemberInfo.setHeadUrl(this.targetUserInfo.userHeadUrl);
                myGroupMemberInfo.setName(this.targetUserInfo.userName);
                myGroupMemberInfo.setIdentify(this.targetUserInfo.identify);
                myGroupMemberInfo.setUserExtra(this.targetUserInfo.userExtra);
                conversation.addOrModifyGroupMember(myGroupMemberInfo);

                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onUserInfoChange(myGroupMemberInfo);
                }
            }
        } else {
            if (opType == 0 || opType == 1) {
                // Unlike the join branch, the count is only lowered when a listener is attached,
                // so with no listener the cached count does not change.
                if (conversation.getConversationListener() != null) {
                    GroupInfo groupInfo = null;
                    // The count is only adjusted once group info has been loaded; otherwise
                    // nothing is reported.
                    if (conversation.isGroupInfoInitialized()) {
                        groupInfo = conversation.getMGroupInfo();
                    }
                    if (groupInfo != null) {
                        int memberCount = groupInfo.getMemberCount();
                        // Floors the count at zero: 0 stays 0, and 5 becomes 4.
                        if (memberCount > 0) {
                            memberCount--;
                        }
                        groupInfo.setMemberCount(memberCount);
                        if (conversation.getConversationListener() != null) {
                            conversation.getConversationListener().onGroupMemberCountChange(memberCount);
                        }
                    }
                }
            } else if (opType == 3) {//有人进群
                GroupInfo groupInfo = null;
                if (conversation.isGroupInfoInitialized()) {
                    groupInfo = conversation.getMGroupInfo();
                }
                if (groupInfo != null) {
                    int memberCount = groupInfo.getMemberCount();
                    // Joins have no upper cap: 5 becomes 6.
                    memberCount++;
                    groupInfo.setMemberCount(memberCount);
                    if (conversation.getConversationListener() != null) {
                        conversation.getConversationListener().onGroupMemberCountChange(memberCount);
                    }
                }
            } else if (opType == 4) {//用户信息变更
                // Builds a new member entry from the payload alone and hands it to
                // addOrModifyGroupMember, unlike the self branch, which edits the cached info.
                GroupMemberInfo memberInfo = new GroupMemberInfo(this.targetUserInfo.userId);
                memberInfo.setHeadUrl(this.targetUserInfo.userHeadUrl);
                memberInfo.setName(this.targetUserInfo.userName);
                memberInfo.setIdentify(this.targetUserInfo.identify);
                memberInfo.setUserExtra(this.targetUserInfo.userExtra);
                conversation.addOrModifyGroupMember(memberInfo);
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onUserInfoChange(memberInfo);
                }
            }
        }
    }

    @Override
    public String printContent() {
        // An unknown opType prints only the group id and the arrow.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(groupId).append("-->");
        if (opType == 0) {
            stringBuffer.append("主动退出");
        } else if (opType == 1) {
            stringBuffer.append("被踢");
        } else if (opType == 2) {
            stringBuffer.append("群解散");
        } else if (opType == 3) {
            stringBuffer.append("有人进群");
        } else if (opType == 4) {
            stringBuffer.append("身份变更");
        }
        return stringBuffer.toString();
    }

    @Override
    public boolean consumInMainThread() {
        return true;
    }
}
