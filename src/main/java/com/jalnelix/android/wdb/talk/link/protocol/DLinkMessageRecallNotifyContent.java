/*
 * Forwards a message recall to the cached conversation, or unsubscribes from the group when no
 * conversation is cached.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.link.LinkManager;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;

public class DLinkMessageRecallNotifyContent extends DownStreamLinkMessageContent {
    public String groupId;//	String	否	群Id
    public String recallerId;//	String	否	撤销提交者id
    public String recallerName;//	否	撤销者名称
    public long serverMsgId;//	long	否	服务端消息id
    public int canReedit;

    @Override
    public String printContent() {
        return " groupId: " + this.groupId + ":" + this.serverMsgId + ":" + this.recallerName;
    }

    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().unsubscribe(groupId);
            return;
        }

        // Only the recaller may re-edit. When the signed-in user is not recallerId, canReedit is
        // forced to 0 before the conversation sees it, so a pushed 1 for someone else's recall
        // becomes 0.
        if (!UserInfoHelper.accountProvider.getUserId().equals(recallerId)) {
            canReedit = 0;
        }

        conversation.onMessageRecall(serverMsgId, canReedit, recallerId, recallerName);
    }
}
