/*
 * Handles vote messages: quoting is disabled, and a tap opens the vote's jump URL through Nav
 * after the parent's onClick. getTrackMap extends the parent's tracking parameters with a
 * voteSubType derived from the vote content.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.VoteMessageContent;

import java.util.HashMap;

public class VoteMsgEvent extends CommonMsgEvent{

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
        if (mMessage.getMessageContent() instanceof VoteMessageContent) {
            VoteMessageContent content = ((VoteMessageContent) mMessage.getMessageContent());
            Nav.from(AppUtil.getAppContext()).toUri(content.getJumpUrl());
        }
    }

    @Override
    public HashMap<String, Object> getTrackMap(Message message) {
        HashMap<String, Object> params = super.getTrackMap(message);
        // The subtype is read from the mMessage field, while super.getTrackMap receives the passed
        // message.
        if (mMessage.getMessageContent() instanceof VoteMessageContent) {
            VoteMessageContent content = ((VoteMessageContent) mMessage.getMessageContent());
            int voteSubType;
            // Text options take precedence. With texts and images both present the result is 1.
            // With no texts but two images it is 2. With both lists null or empty it falls back to
            // 1.
            if ((content.getTextList() != null && content.getTextList().size() > 0)) {
                voteSubType = 1;
            } else if (content.getImageList() != null && content.getImageList().size() > 0) {
                voteSubType = 2;
            } else {
                voteSubType = 1;
            }
            params.put("voteSubType", voteSubType);
        }
        return params;
    }
}
