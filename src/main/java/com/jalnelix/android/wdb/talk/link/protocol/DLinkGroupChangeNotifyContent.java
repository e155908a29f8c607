package com.jalnelix.android.wdb.talk.link.protocol;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.link.LinkManager;
import com.jalnelix.android.wdb.talk.util.TalkUtils;

public class DLinkGroupChangeNotifyContent extends DownStreamLinkMessageContent {
    public String groupId;//	String	否	所属群id
    public String name;//	String	否	群名称
    public String theme;//	String	否	群简介
    public String headUrl;//	String	否	群头像
    public int discuss;//	int	否	会话类型 0:普通群  1:互动群
    public String spaceId;//	String	否	店铺id

    /**
     * A group with no local conversation is unsubscribed and the notice is dropped. discuss and
     * spaceId are only logged.
     */
    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().unsubscribe(groupId);
            return;
        }

        LogUtil.getLogger().d("DLinkGroupChangeNotifyContent--" + printContent());

        if (conversation.getConversationListener() != null) {
            // This content runs on the caller's thread, so only the listener callback is posted to
            // the main thread. The page may have closed meanwhile, taking the listener with it.
            TalkUtils.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (conversation.getConversationListener() != null) {
                        conversation.getConversationListener().onGroupInfoChange(name, theme, headUrl);
                    }
                }
            });
        }
    }

    @Override
    public String printContent() {
        return "groupId-->" + groupId + ",name-->" + name + ",theme-->" + theme
                + ",headUrl-->" + headUrl + ",discuss-->" + discuss + ",spaceId-->" + spaceId;
    }
}
