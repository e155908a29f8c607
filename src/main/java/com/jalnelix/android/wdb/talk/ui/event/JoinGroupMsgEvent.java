/*
 * Handles group-invite card messages: quoting is disabled, and a tap opens the card's jump URL
 * through Nav. If that URL's groupId query parameter equals the message's own group id, a toast is
 * shown instead of navigating.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.conversation.message.JoinGroupCardMessageContent;

public class JoinGroupMsgEvent extends CommonMsgEvent {

    @Override
    public boolean enableQuote() {
        return false;
    }

    @Override
    public void onClick(Context context, Bundle bundle) {
        super.onClick(context, bundle);
        if (mMessage == null) {
            return;
        }
        if (mMessage.getMessageContent() instanceof JoinGroupCardMessageContent) {
            JoinGroupCardMessageContent content = ((JoinGroupCardMessageContent) mMessage.getMessageContent());
            if (!TextUtils.isEmpty(content.getJumpUrl())) {
                Uri cardUri = Uri.parse(content.getJumpUrl());
                // Example: a jump URL ending "?groupId=42" on a message whose getGroupId() is "42"
                // shows the toast and returns. An empty jump URL skips this check and still
                // reaches Nav.
                if (mMessage.getGroupId().equals(cardUri.getQueryParameter("groupId"))) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "你已经在本群中");
                    return;
                }
            }
            Nav.from(AppUtil.getAppContext()).toUri(content.getJumpUrl());
        }
    }
}
