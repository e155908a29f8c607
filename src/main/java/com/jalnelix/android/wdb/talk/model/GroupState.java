/*
 * Holds one user's membership, ban and role flags for a group, and turns them into either a yes/no
 * permission or a message for one of two click states. Callers fill the public fields, then call
 * checkPermission to decide whether to proceed and checkPermissionDes to get the text to show. The
 * two methods test their conditions in different orders, so a change to one does not carry over to
 * the other.
 */
package com.jalnelix.android.wdb.talk.model;

public class GroupState {

    public static final String URL_FORBID_RISK_CONTROL = "http://link.example/risk";

    public static final int CLICK_GROUP_INFO = 1;
    public static final int CLICK_ENTER_MESSAGE = 2;

    public static final int TYPE_TEXT_TOAST = 1; //显示toast
    public static final int TYPE_TEXT_DIALOG = 2; //显示弹窗
    public static final int TYPE_TEXT_INPUT = 3; //显示输入框

    /**
     * Starts at the class constant; callers may overwrite it per instance.
     */
    public String riskUrl = URL_FORBID_RISK_CONTROL;
    /**
     * 是否加群
     */
    public boolean inGroup = false;
    /**
     * 是否被禁止加入群聊
     */
    public boolean forbiddenJoin = false;

    public boolean inTalkGroup = false;
    /**
     * 是否被禁言
     */
    public boolean isUserBanned = false;
    public boolean isGroupBanned = false;

    public boolean isUserRiskBanned = false;

    public boolean isGroupRiskBanned = false;

    /**
     * Used only in the message text, where it is divided by 24 and rounded up; zero or less
     * selects the message without a count.
     */
    public int forbiddenTime = 0;
    /**
     * 身份
     * ADMIN(5000),
     * GROUP_OWNER(9999),
     * NORMAL(0);
     */
    public int identify = UserIdentify.NORMAL.code;


    public GroupState() {

    }
    /**
     * @param state         1,点击群资料  2,点击发送消息
     * @param riskBannedNum 禁言类型，3=平台封禁
     */
    public String checkPermissionDes(int state, int riskBannedNum) {
        String result = "";

        if (!inGroup) {
            if (forbiddenJoin) {
                result = state == CLICK_GROUP_INFO ? "未加群，无法查看群资料" : "本群暂时不允许新成员加入聊天";
            } else {
                result = state == CLICK_GROUP_INFO ? "发消息..." : "加入群聊才能聊天";
            }
        } else if (isGroupRiskBanned) {
            result = state == CLICK_ENTER_MESSAGE ? "该群因违规，已全群禁言" : "群风险异常，无法查看";
        } else if (isUserBanned && state == CLICK_ENTER_MESSAGE) {
            if (forbiddenTime > 0) {
                // Example: forbiddenTime 30 gives ceil(30 / 24) = 2; any value from 1 to 24 gives
                // 1.
                result = String.format("你已被禁言，%s后解除禁言", forbiddenTime > 24 ? Double.valueOf(Math.ceil(forbiddenTime * 1.0 / 24)).intValue() : 1);
            } else {
                result = "你已被禁言";
            }
        } else if (isUserRiskBanned && state == CLICK_ENTER_MESSAGE) {
            // A riskBannedNum of 3 selects a fixed message and ignores forbiddenTime.
            if (3 == riskBannedNum) {
                result = "你已被平台禁言";
            } else {
                if (forbiddenTime > 0) {
                    result = String.format("由于你持续发布违规内容，已被平台禁言，%s后解除禁言", forbiddenTime > 24 ? Double.valueOf(Math.ceil(forbiddenTime * 1.0 / 24)).intValue() : 1);
                } else {
                    result = "由于你持续发布违规内容，已被平台禁言";
                }
            }
        } else if (isGroupBanned && state == CLICK_ENTER_MESSAGE) {
            // Admins and group owners get an empty string here, matching checkPermission, which
            // lets them through.
            if (identify != UserIdentify.ADMIN.code && identify != UserIdentify.GROUP_OWNER.code) {
                result = "全员禁言中";
            }
        }
        return result;
    }

    /**
     * Defaults to true and returns false only for non-members, group risk bans, or, for
     * CLICK_ENTER_MESSAGE, a group-wide ban or a user ban. forbiddenJoin and forbiddenTime play no
     * part here.
     */
    public boolean checkPermission(int state) {
        boolean result = true;
        if (!inGroup) {
            result = false;
        } else if (isGroupRiskBanned) {
            result = false;
        } else if (isGroupBanned && state == CLICK_ENTER_MESSAGE) {
            //全员禁言，但我是管理员或者群主，可以放行进入
            if (identify == UserIdentify.ADMIN.code || identify == UserIdentify.GROUP_OWNER.code) {
                result = true;
            } else {
                result = false;
            }
        } else if ((isUserRiskBanned || isUserBanned) && state == CLICK_ENTER_MESSAGE) {
            if (identify == UserIdentify.GROUP_OWNER.code) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
