/*
 * Gets the chat-init callbacks onInit, onGroupInfo and onReset. onInit finds or creates the bar
 * and keeps it in applyView, which the other two then show or hide. Until onInit has run,
 * applyView is null and the other two do nothing.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.TalkConfigLoader;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;

/**
 * 默认UI：标题栏显示群名和人数；在聊天页顶部加一条活动报名人数栏，有报名信息时显示，用户操作页面后收起
 */
public class TalkDefaultView implements TalkConfigLoader.ChatInitListener {

    private ChatActivityUserApplyView applyView;

    /**
     * Runs on every refresh of the conversation, so the title follows name and member count
     * changes. The bar is added once per header view, first in it and hidden until group info
     * arrives.
     */
    @Override
    public void onInit(Activity activity, CommonTitlebar titleBar, LinearLayout headerView, OpenConversation conversationParam) {
        OpenConversation.LocalGroupInfoVoBean group = conversationParam.localGroupInfoVo;
        // A count of zero or less leaves only the name; a name with 12 members shows as name(12).
        titleBar.setTitle(group.memberCount > 0 ? group.groupName + "(" + group.memberCount + ")" : group.groupName);
        applyView = headerView.findViewById(R.id.view_ac_apply);
        // The lookup by id lets a later onInit reuse the bar already in this header instead of
        // adding another.
        if (applyView == null) {
            applyView = new ChatActivityUserApplyView(activity);
            applyView.setId(R.id.view_ac_apply);
            applyView.setVisibility(View.GONE);
            headerView.addView(applyView, 0);
        }
    }

    @Override
    public void onGroupInfo(ChatActivityInfoView infoView, GroupExtraInfoBean groupInfo) {
        if (applyView != null) {
            applyView.setActivityUserInfoBean(groupInfo);
            // The data is handed to the bar before it is shown, and a null activityUserInfo hides
            // it again.
            applyView.setVisibility(groupInfo.activityUserInfo != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReset() {
        // Only hides the bar; it stays in the header, so a later onGroupInfo can show it again.
        if (applyView != null) {
            applyView.setVisibility(View.GONE);
        }
    }
}
