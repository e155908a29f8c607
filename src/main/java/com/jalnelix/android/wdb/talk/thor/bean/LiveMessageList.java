/*
 * Serializable batch of live messages, holding the full list and the changed messages.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import com.jalnelix.android.wdb.talk.conversation.message.Message;

import java.io.Serializable;
import java.util.List;

public class LiveMessageList implements Serializable {

    public List<Message> allMessages;
    public List<Message> changeMessages;

    @Override
    public String toString() {
        // Prints only the list sizes, with 0 for a null list, so log lines stay short however many
        // messages there are.
        return "LiveMessageList{" +
            "allMessages=" + (allMessages != null ? allMessages.size() : 0) +
            ", changeMessages=" + (changeMessages != null ? changeMessages.size() : 0) +
            '}';
    }
}
