/*
 * Opens the jump URL of a feed card message on tap, after the shared tracking in CommonMsgEvent.
 * It adds the feed content's type to the tracking data under "feedSubType" and turns quoting off.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.conversation.message.FeedCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;

import java.util.HashMap;

public class FeedMsgEvent extends CommonMsgEvent {

    @Override
    public void onClick(Context context, Bundle bundle) {
        super.onClick(context, bundle);
        if (mMessage == null) {
            return;
        }
        // Navigation uses the application context, so it does not depend on the activity passed in
        // with the tap.
        if (mMessage.getMessageContent() instanceof FeedCardMessageContent) {
            FeedCardMessageContent messageContent = (FeedCardMessageContent) mMessage.getMessageContent();
            Nav.from(AppUtil.getAppContext()).toUri(messageContent.getJumpUrl());
        }

    }

    @Override
    public HashMap<String, Object> getTrackMap(Message message) {
        HashMap<String, Object> map = super.getTrackMap(message);
        // The type check reads mMessage, which the base onClick assigns just before cardTrackEvent
        // calls this method.
        if (mMessage.getMessageContent() instanceof FeedCardMessageContent) {
            FeedCardMessageContent messageContent = (FeedCardMessageContent) mMessage.getMessageContent();
            map.put("feedSubType", messageContent.getType());
        }
        return map;
    }

    @Override
    public boolean enableQuote() {
        return false;
    }
}
