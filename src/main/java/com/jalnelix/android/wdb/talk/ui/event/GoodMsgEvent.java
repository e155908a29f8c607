/*
 * Opens the jump URL of a goods card message on tap, after the base class has stored the message
 * and tracked the click, and leaves quoting out of its long-press menu.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.conversation.message.GoodCardMessageContent;

public class GoodMsgEvent extends CommonMsgEvent {

    @Override
    public void onClick(Context context, Bundle bundle) {
        super.onClick(context, bundle);
        if (mMessage == null) {
            return;
        }
        // Messages with other content types are tracked but do not navigate.
        if (mMessage.getMessageContent() instanceof GoodCardMessageContent) {
            GoodCardMessageContent messageContent = (GoodCardMessageContent) mMessage.getMessageContent();
            Nav.from(AppUtil.getAppContext()).toUri(messageContent.getJumpUrl());
        }
    }

    @Override
    public boolean enableQuote() {
        return false;
    }
}
