/*
 * Applies a group mute notification to the cached conversation. The conversation's banned type is
 * a bit set: opType 0 clears the bits in bannedType and opType 1 sets them, and the conversation
 * listener is then told the new state. A notification for a group with no cached conversation
 * unsubscribes from that group instead. It is consumed on the main thread.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.link.LinkManager;

public class DLinkGroupBannedNotifyContent extends DownStreamLinkMessageContent {
    public String groupId;//	String	否
    public int bannedType;//	int	否	0,房主禁言，1全体禁言.2观察者，可传取
    public int opType;//	int	否	0,取消禁言.1开启禁言.
    public int unBannedTime;

    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().unsubscribe(groupId);
            return;
        }

        // A clear only acts when every bit of bannedType is already set, and a set only acts when
        // none of them are; otherwise the listener is not called. Example: cache 3, bannedType 1,
        // opType 0 gives 3 ^ 1 = 2.
        int bannedTypeCache = conversation.getBannedType();
        if (opType == 0) {
            if ((bannedType & bannedTypeCache) == bannedType) {
                conversation.setBannedType(bannedTypeCache ^ bannedType);
                if (bannedType == 2) {
                    conversation.setUnBannedTime(0);
                }
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onBannedStateChanged(conversation.isBanned(),
                            conversation.getBannedDetail(),
                            conversation.showBannedDialog(),
                            conversation.getUnBannedTime());
                }
            }
        } else if (opType == 1) {
            if ((bannedType & bannedTypeCache) == 0) {
                conversation.setBannedType(bannedTypeCache | bannedType);
                if (bannedType == 2) {
                    int unBannedTimeCache = unBannedTime;
                    // Values above 24 are divided by 24 and floored, so 50 gives 2. A value of -1
                    // is kept, and any other value, including 0, becomes 1.
                    if (unBannedTimeCache > 24) {
                        unBannedTimeCache = Double.valueOf(Math.floor(unBannedTime*1.0/24.0D)).intValue();
                    } else if (unBannedTimeCache == -1) {
                        unBannedTimeCache = -1;
                    } else {
                        unBannedTimeCache = 1;
                    }
                    conversation.setUnBannedTime(unBannedTimeCache);
                }
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onBannedStateChanged(conversation.isBanned(),
                            conversation.getBannedDetail(),
                            conversation.showBannedDialog(),
                            conversation.getUnBannedTime());
                }
            }
        }
    }

    @Override
    public String printContent() {
        return "groupId-->" + groupId + ",bannedType-->" + bannedType + ",opType-->" + opType;
    }

    @Override
    public boolean consumInMainThread() {
        // Makes the batch and single dispatchers post this content to the main thread.
        return true;
    }


}
