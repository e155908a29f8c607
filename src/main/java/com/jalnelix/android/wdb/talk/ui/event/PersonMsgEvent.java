/*
 * Handles person card messages: quoting is disabled, and a tap runs the parent's onClick first. If
 * the content is a PersonCardMessageContent, its jump URL is then opened through Nav with the
 * application context, not the passed one.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent;

public class PersonMsgEvent extends CommonMsgEvent {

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
        if (mMessage.getMessageContent() instanceof PersonCardMessageContent) {
            PersonCardMessageContent content = ((PersonCardMessageContent) mMessage.getMessageContent());
            Nav.from(AppUtil.getAppContext()).toUri(content.getJumpUrl());
        }
    }
}
